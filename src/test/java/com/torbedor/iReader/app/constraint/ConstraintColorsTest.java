package com.torbedor.iReader.app.constraint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstraintColorsTest {

    private static void assertSet(ConstraintColorImpl set, int color, int soft, int weak, int strong) {
        String name = set.getClass().getSimpleName();
        assertEquals(name + ".color", Integer.toHexString(color), Integer.toHexString(set.getColor()));
        assertEquals(name + ".soft", Integer.toHexString(soft), Integer.toHexString(set.getSoft()));
        assertEquals(name + ".weak", Integer.toHexString(weak), Integer.toHexString(set.getWeak()));
        assertEquals(name + ".strong", Integer.toHexString(strong), Integer.toHexString(set.getStrong()));
    }

    @Test
    public void eachSetReadsBackItsOwnColoursAndTheBaseShadesOfItsColour() {
        assertSet(Accent.INSTANCE, 0xFFFF900D, 0x26FF900D, 0x4DFF900D, 0xFFFF900D);
        assertSet(Background.INSTANCE, 0xFFFFFFFF, 0xFFF5F5F5, 0x4DFFFFFF, 0xFFFFFFFF);
        assertSet(Cover.INSTANCE, 0xFF333333, 0x08000000, 0x4D333333, 0xFF333333);
        assertSet(Divider.INSTANCE, 0x08333333, 0x26333333, 0x4D333333, 0xFF333333);
        assertSet(Primary.INSTANCE, 0xFFFFD76E, 0x26FFD76E, 0x4DFFD76E, 0xFFFFD76E);
        assertSet(Text.INSTANCE, 0xBF333333, 0x80333333, 0x4D333333, 0xFF222222);
        assertSet(TextAccent.INSTANCE, 0xFF333333, 0x26333333, 0x4D333333, 0xFF333333);
        assertSet(TextPrimary.INSTANCE, 0xFF333333, 0x4D333333, 0x4D333333, 0xFF222222);
    }
}
