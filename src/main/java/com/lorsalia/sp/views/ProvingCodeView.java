/*
 * Four-character code entry built from an EditText, four character boxes and an underline view
 * under each box. Each character typed into the EditText is moved into the codes list, up to four,
 * and the field is emptied again, while the Delete key removes the last entry. After each change
 * showCode copies the list into the boxes, moves the highlighted underline and notifies
 * OnInputListener. onSucess fires once four characters are present.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class ProvingCodeView extends RelativeLayout {

    /**
     * Holds at most four single-character strings. It is the only record of the entered code,
     * since the EditText is emptied after every input.
     */
    private List<String> codes = new ArrayList<>(); // 保存验证码

    private EditText et_code;
    private TextView tv_code1;
    private TextView tv_code2;
    private TextView tv_code3;
    private TextView tv_code4;

    private TextView v1;
    private TextView v2;
    private TextView v3;
    private TextView v4;

    /**
     * True on SDK levels above P, where the four boxes get a white background.
     */
    private boolean is10 = Build.VERSION.SDK_INT > Build.VERSION_CODES.P;

    private InputMethodManager imm;

    private Context context;
    private OnInputListener onInputListener;

    public ProvingCodeView(Context context) {
        super(context);
        this.context = context;
        loadView();
    }

    public ProvingCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadView();
    }

    private void loadView() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflating with this as root attaches the layout and returns this view, so the lookups
        // search the whole inflated tree.
        View view = LayoutInflater.from(context).inflate(R.layout.view_proving, this);
        initView(view);
        initEvent();
    }

    private void initView(View view) {
        tv_code1 = view.findViewById(R.id.tv_code1);
        tv_code2 = view.findViewById(R.id.tv_code2);
        tv_code3 = view.findViewById(R.id.tv_code3);
        tv_code4 = view.findViewById(R.id.tv_code4);
        et_code = view.findViewById(R.id.et_code);

        if(is10){
            tv_code1.setBackgroundColor(UI.getColor(R.color.white));
            tv_code2.setBackgroundColor(UI.getColor(R.color.white));
            tv_code3.setBackgroundColor(UI.getColor(R.color.white));
            tv_code4.setBackgroundColor(UI.getColor(R.color.white));
        }

        v1 = view.findViewById(R.id.v1);
        v2 = view.findViewById(R.id.v2);
        v3 = view.findViewById(R.id.v3);
        v4 = view.findViewById(R.id.v4);
        showSoftInput();
    }

    private void initEvent() {
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                    // Setting empty text re-enters this method with an empty Editable, which the
                    // length check ignores. Pasted text is split per character: with two codes
                    // stored, pasting 123 adds 1 and 2 and drops 3. Once four are stored, further
                    // input is discarded.
                    if (s != null && s.length() > 0) {
                        et_code.setText("");
                        if (codes.size() < 4) {
                            for (char c : s.toString().toCharArray()) {
                                if (codes.size() >= 4) {
                                    break;
                                }
                                codes.add(String.valueOf(c));
                            }
                            showCode();
                        }
                }
            }
        });
        et_code.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Delete removes a character. The event is consumed only when
                // something was removed, otherwise it falls through.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (codes.size() > 0) {
                        codes.remove(codes.size() - 1);
                        showCode();
                        return true;
                    }
                }
                return false;
            }
        });

    }

    public void setText(String s) {
        // The watcher runs during setText and appends the characters of s, but codes is cleared
        // right after. The boxes therefore end empty whatever s holds, and the last callback is
        // onInput.
        et_code.setText(s);
        codes.clear();
        showCode();
    }

    private void showCode() {
        String c1 = "";
        String c2 = "";
        String c3 = "";
        String c4 = "";
        if (codes.size() >= 1) {
            c1 = codes.get(0);
        }
        if (codes.size() >= 2) {
            c2 = codes.get(1);
        }
        if (codes.size() >= 3) {
            c3 = codes.get(2);
        }
        if (codes.size() >= 4) {
            c4 = codes.get(3);
        }

        tv_code1.setText(c1);
        tv_code2.setText(c2);
        tv_code3.setText(c3);
        tv_code4.setText(c4);
        setColor();
        callBack();
    }

    private void callBack() {
        if (onInputListener == null) {
            return;
        }
        // Exactly four entries report the joined code through onSucess. Every other count,
        // including zero after a delete, reports onInput.
        if (codes.size() == 4) {
            onInputListener.onSucess(getPhoneCode());
        } else {
            onInputListener.onInput();
        }
    }

    private void setColor() {
        int c = UI.getColor(R.color.tips_color);
        int c1 = UI.getColor(R.color.view_ff6951);
        v1.setBackgroundColor(c);
        v2.setBackgroundColor(c);
        v3.setBackgroundColor(c);
        v4.setBackgroundColor(c);
        // The highlight marks the next box to fill, because the underline index equals the count.
        // From three entries onward it stays on the fourth underline, including when the code is
        // full.
        if (codes.size() == 0) {
            v1.setBackgroundColor(c1);
        }
        if (codes.size() == 1) {
            v2.setBackgroundColor(c1);
        }
        if (codes.size() == 2) {
            v3.setBackgroundColor(c1);
        }
        if (codes.size() >= 3) {
            v4.setBackgroundColor(c1);
        }
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    /**
     * 显示键盘方法
     */
    private void showSoftInput() {
        if (imm != null && et_code != null) {
            et_code.setFocusable(true);
            et_code.requestFocus();
            // The keyboard request is posted 200 ms later instead of made at once, giving the
            // focus request time to take effect.
            et_code.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(et_code, 0);
                }
            }, 200);
        }
    }

    /**
     * Joins the stored characters in order. Fewer than four entries give a shorter string, and
     * none gives an empty one.
     */
    public String getPhoneCode() {
        StringBuilder builder = new StringBuilder();
        for (String code : codes) {
            builder.append(code);
        }
        return builder.toString();
    }


    public interface OnInputListener {
        void onSucess(String code);

        void onInput();
    }
}
