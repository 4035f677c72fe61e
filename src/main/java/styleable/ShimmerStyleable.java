package styleable;

import com.renmetor.myapplication2.R;

/** The attribute sets that the shimmer views read. */
public class ShimmerStyleable {

    public static final int[] frameLayoutAttrs = R.styleable.ShimmerFrameLayout;
    public static final int[] textViewAttrs = R.styleable.ShimmerTextView;
}
