package layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The SDK's layout inflation call: inflates through the given inflater. */
public class ViewInflater {
    public static View inflate(LayoutInflater inflater, int layoutId, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(layoutId, root, attachToRoot);
    }
}
