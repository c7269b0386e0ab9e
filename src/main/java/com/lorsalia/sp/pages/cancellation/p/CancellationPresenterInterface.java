package com.lorsalia.sp.pages.cancellation.p;

/**
 * Declares the one action the cancellation screen asks of its presenter.
 */
public interface CancellationPresenterInterface {
    void requireCheckCancellation();
}
