/*
 * Stores the attaching context for tab fragments. mContext is null until onAttach runs, and this
 * class never clears it afterwards.
 */
package base;

import android.content.Context;

import androidx.fragment.app.Fragment;

/** Base of the main screen's tabs; mContext is the hosting activity. */
public class BaseFragment extends Fragment {

    public Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
