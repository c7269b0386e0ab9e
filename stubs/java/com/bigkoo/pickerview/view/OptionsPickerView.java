// Stand-in for Android-PickerView (bigkoo): a one- to three-column options picker. show() draws
// nothing; the shown picker is getShowing(), and select(...) is the user's pick (like pressing OK).
package com.bigkoo.pickerview.view;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {

    private static OptionsPickerView<?> showing;

    private Context context;
    private OnOptionsSelectListener listener;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 当前显示的选择器, 没有时为 null
     */
    public static OptionsPickerView<?> getShowing() {
        return showing;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    /**
     * Draws nothing, unlike the library's dialog; it only makes this picker the one getShowing
     * returns, replacing any other.
     */
    public void show() {
        showing = this;
    }

    public boolean isShowing() {
        return showing == this;
    }

    public void dismiss() {
        if (showing == this) {
            showing = null;
        }
    }

    /**
     * 选中并确定; 不存在的位置抛 IndexOutOfBoundsException
     */
    public void select(int o1, int o2, int o3) {
        options1.get(o1);
        if (options2 != null) {
            options2.get(o1).get(o2);
        }
        if (options3 != null) {
            options3.get(o1).get(o2).get(o3);
        }
        dismiss();
        if (listener != null) {
            listener.onOptionsSelect(o1, o2, o3, null);
        }
    }
}
