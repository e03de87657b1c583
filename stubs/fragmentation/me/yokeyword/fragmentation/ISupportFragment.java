// Stand-in for Fragmentation's me.yokeyword.fragmentation.ISupportFragment (no registry serves the
// library): the fragment contract the transactions of SupportActivity/SupportFragment work on.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.annotation.Nullable;

public interface ISupportFragment {

    /** Called when the fragment becomes visible to the user (resumed, shown, user-visible). */
    void onSupportVisible();

    /** Called when the fragment stops being visible to the user. */
    void onSupportInvisible();

    /** Called once, the first time the fragment becomes visible. */
    void onLazyInitView(@Nullable Bundle savedInstanceState);

    boolean isSupportVisible();
}
