// Stand-in for the obfuscated androidx.core HTML helper, which no published package holds: it hands
// on to the framework's android.text.Html.
package androidx.core.g;

import android.text.Html;
import android.text.Spanned;

public class b_2 {

    public static Spanned fromHtml(String source, int flags) {
        return Html.fromHtml(source, flags);
    }
}
