package binding;

import android.widget.TextView;

import io.reactivex.functions.Consumer;

/**
 * Rx consumers that write into a TextView.
 */
public class TextViewSetter {

    public static Consumer<CharSequence> forView(TextView view) {
        return view::setText;
    }
}
