/*
 * Checks ModuleManager's name lookup through its shared instance. A found module comes back as the
 * same object on a second lookup, and the name "pluginwebdiff_probe" also yields a ProbeModule.
 * Binding hands the module's binder to the callback and calls attach, while an unknown name gives
 * null. isModule and isIntegrate are checked for "net" and "probe".
 */
package com.torbedor.iReader.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.module.driver.probe.ProbeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {

    @Test
    public void findsAModuleByItsNameCachesItAndBindsIt() {
        ModuleManager mm = ModuleManager.instance();
        ProbeModule probe = (ProbeModule) mm.getModule("probe");
        // assertSame, not assertEquals: the second lookup must return the very object the first
        // one returned.
        assertSame(probe, mm.getModule("probe"));
        assertTrue(mm.getModule("pluginwebdiff_probe") instanceof ProbeModule);

        List<ProbeModule.Binder> bound = new ArrayList<>();
        mm.<ProbeModule.Binder>bindModule("probe", bound::add);
        assertSame(probe.getBinder(), bound.get(0));
        // attached counts attach calls, so 1 here shows that the lookups above did not call attach
        // and bindModule called it once.
        assertEquals(1, probe.attached);

        assertNull(mm.getModule("nosuch"));
        assertTrue(mm.isModule("net"));
        // getModule finds "probe", yet isModule answers false for it, so the two do not share one
        // rule.
        assertFalse(mm.isModule("probe"));
        assertFalse(mm.isIntegrate("net"));
    }
}
