package com.lorsalia.sp.pages.cancellation.v;

import com.lorsalia.sp.base.BaseInterface;

/**
 * View callback for a passing cancellation check. Failures arrive through failed from
 * BaseInterface.
 */
public interface CancellationViewInterface extends BaseInterface {
    void resultCheckCancellation();
}
