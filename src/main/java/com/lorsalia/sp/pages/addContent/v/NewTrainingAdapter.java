/*
 * Shows the pieces of one training entry as a list, one row per NewTrainingEntity, and lets the
 * user edit them in place. Each bind hides all seven boxes of the row layout and shows the one for
 * the entity's type (1 image, 2 video, 3 audio, 4 text, 5 link, 6 form, 7–9 application), wiring
 * click, text and media-load callbacks. Those callbacks look up the entity in items by the
 * position captured at bind time and write changes back into it. getEditedData then folds the
 * mapped entities into one AddContentLibraryEntity, while delete and preview taps are passed to
 * the ItemClickListener.
 */
package com.lorsalia.sp.pages.addContent.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.RequestListener;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.NetUtils;
import com.lorsalia.sp.utils.SoundRecordUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.UImageView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewTrainingAdapter extends RecyclerView.Adapter<NewTrainingAdapter.ViewHolder> {
    /**
     * Passed to SoundRecordUtil.playOrStop as the tag for audio played from this adapter.
     */
    private static final String      TAG                = AddContentViewInterface.class.getSimpleName();
    private              List<NewTrainingEntity>   mList;
    private              Context                 mContext;
    /**
     * Position-to-entity index read by the edit callbacks and getEditedData. Each bind rewrites
     * its own key, and removeItem drops only the removed key, so a key past the end can stay until
     * rows are rebound; getEditedData reads only keys below mList.size(), so such leftovers are
     * never used.
     */
    private              Map<Integer, NewTrainingEntity> items;
    private              ItemClickListener       mListener;
    /**
     * When true, binding a text (4) or link (5) row focuses its field and opens the keyboard after
     * 500 ms. addItem sets it so a newly added row gets the keyboard; removeItem clears it so the
     * full rebind after a deletion does not pop it up on every such row.
     */
    private              boolean                 allowAutoKeyBorad = true;

    /**
     * Event codes sent as the first argument of ItemClickListener.itemClick: delete carries the
     * row type as an Integer, the previews carry the image path or video URL.
     */
    public final int ID_CLICKED_DELETE        = 21312040;
    public final int ID_CLICKED_PREVIEW_IMAGE = 21312041;
    public final int ID_CLICKED_PREVIEW_VIDIO = 21312048;

    public NewTrainingAdapter(Context context, ItemClickListener listener, List<NewTrainingEntity> list) {
        mContext  = context;
        mList     = list;
        mListener = listener;
        items     = new LinkedHashMap<>();
    }

    /**
     * Builds one AddContentLibraryEntity from the mapped rows in list order. Each type fills a
     * single field, so a later row of the same type overwrites an earlier one. Types 7, 8 and 9
     * share one ApplicationKnowledgeDTOBean, so its description and robot application id end up as
     * those of the last such row. Returns null only when items is null; with no rows the result is
     * a new entity with nothing set.
     */
    public AddContentLibraryEntity getEditedData() {
        if (items == null) {
            return null;
        }
        AddContentLibraryEntity data = new AddContentLibraryEntity();
        AddContentLibraryEntity.ApplicationKnowledgeDTOBean appData = new AddContentLibraryEntity.ApplicationKnowledgeDTOBean();
        for (int i = 0; i < mList.size(); i++) {
            NewTrainingEntity entity = items.get(i);
            // Positions that have not been bound or added yet have no entry and contribute
            // nothing.
            if (entity == null) {
                continue;
            }
            int type = entity.getType();
            if (type == 1) {
                // 图片
                data.setImgUrl(entity.getImgUrl());
            } else if (type == 2) {
                // 视频
                data.setVideoUrl(entity.getVideoUrl());
            } else if (type == 3) {
                // 音频
                data.setAudioUrl(entity.getAudioUrl());
            } else if (type == 4) {
                // 一句话
                data.setAnswer(entity.getAnswer());
            } else if (type == 5) {
                // 链接
                data.setHyperlinkUrl(entity.getHyperlinkUrl());
            } else if (type == 6) {
                // 表单
                data.setFormId(entity.getForm().getId());
                data.setFormType(0);
            } else if (type == 7) {
                // Robot application ids are fixed per type: 2 for type 7, 1 for type 8, 3 for type
                // 9.
                appData.setDescription(entity.getDescription());
                appData.setRobotApplicationId(2);
            } else if (type == 8) {
                appData.setMobile(entity.getMobile());
                appData.setDescription(entity.getDescription());
                appData.setRobotApplicationId(1);
            } else if (type == 9) {
                appData.setPrice(entity.getPrice());
                if (appData.getPrice().contains("\u00a5")) {
                    appData.setPrice(appData.getPrice().substring(2));
                }
                appData.setDescription(entity.getDescription());
                appData.setRobotApplicationId(3);
            } else {
                // Unknown types skip the application check below as well.
                continue;
            }
            // appData is the same object on every pass, so once attached, later type 7–9 rows
            // still change what data holds.
            if (!StringUtil.isEmpty(appData.toString())) {
                data.setApplicationKnowledgeDTO(appData);
            }
        }
        return data;
    }

    /**
     * Maps the item at its new last index right away, so getEditedData sees it even before its row
     * is bound; null items are ignored.
     */
    public void addItem(NewTrainingEntity item) {
        if (item == null) {
            return;
        }
        mList.add(item);
        items.put(mList.size() - 1, item);
        allowAutoKeyBorad = true;
        notifyItemInserted(mList.size() - 1);
    }

    private void removeItem(int position) {
        if (position < 0 || position >= mList.size()) {
            return;
        }
        NewTrainingEntity entity = mList.get(position);
        if (entity != null) {
            items.remove(position);
            // Removal is by object, so the first element equal to this entity is the one removed.
            mList.remove(entity);
        }
        allowAutoKeyBorad = false;
        // A full refresh is needed because every row's callbacks captured their old position;
        // rebinding captures the new positions and rewrites the items keys, which
        // notifyItemRemoved alone would not do for the rows below.
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_training, null));
        // Holders are not reused for other positions; every bind adds a fresh TextWatcher and
        // callbacks tied to its captured position, which would otherwise pile up on a reused view.
        holder.setIsRecyclable(false);
        return holder;
    }

    /**
     * Fills a media duration label at most once: it returns early while the label already has
     * text, so rebinding does not refetch. An Integer result is formatted by
     * DateUtils.stringForTime, any other result shows "00:00", and a failure leaves the label
     * empty.
     */
    private void setLength(String url, final TextView mTextView) {
        if (mTextView == null) {
            return;
        }
        if (mTextView.getText() == null) {
            return;
        }
        if (!StringUtil.isEmpty(mTextView.getText().toString())) {
            return;
        }
        NetUtils.getTimeLengthByUrl(url, new RequestListener() {

            @Override
            public void process(int process) {
                
            }

            @Override
            public void response(boolean isJson, Object data) {
                if (data instanceof Integer) {
                    mTextView.setText(DateUtils.stringForTime((int) data));
                } else {
                    mTextView.setText("00:00");
                }
            }

            @Override
            public void failed(Exception e) {
                
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final NewTrainingEntity entity = mList.get(position);
        final int type = entity.getType();
        holder.appBox.setVisibility(View.GONE);
        holder.formBox.setVisibility(View.GONE);
        holder.linkBox.setVisibility(View.GONE);
        holder.voiceBox.setVisibility(View.GONE);
        holder.imageBox.setVisibility(View.GONE);
        holder.videoBox.setVisibility(View.GONE);
        holder.textBox.setVisibility(View.GONE);
        // HTML separator fragment in the d8d8d8 colour, formatted into the names shown for types 8
        // and 9.
        String TEL = StringUtil.toHtmlTextStr(" |", UI.getString(R.string.color_d8d8d8));

        View deleteView = null;
        // Refreshes this position's key before any callback below reads it.
        items.put(position, entity);
        if (type == 1) {
            final String path = entity.getImgUrl();
            holder.imageBox.setVisibility(View.VISIBLE);
            UImageView mImageView = getImageView(holder.imageBox, R.id.view_image);
            deleteView            = holder.imageBox.findViewById(R.id.image_delete);
            // The loaded URI is written back into the entity at the bound position, so
            // getEditedData returns it instead of the path that was bound.
            mImageView.setCallback(new UImageView.OnLoadedCallback() {

                @Override
                public void loaded(String uri) {
                    NewTrainingEntity entity = items.get(position);
                    if (entity != null) {
                        entity.setImgUrl(uri);
                    }
                }
            });
            mImageView.setPath(path);
            // The preview tap reports the path captured at bind time, not the URI later written
            // back.
            mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.itemClick(ID_CLICKED_PREVIEW_IMAGE, path);
                    }
                }
            });
        } else if (type == 2) {
            holder.videoBox.setVisibility(View.VISIBLE);
            final String videoUrl = entity.getVideoUrl();
            deleteView            = holder.videoBox.findViewById(R.id.video_delete);
            UImageView mImageView = getImageView(holder.videoBox, R.id.iv_video);
            TextView mTextView    = (TextView) holder.videoBox.findViewById(R.id.video_length);
            mImageView.setPath(videoUrl);
            setLength(videoUrl, mTextView);
            // As for images, the loaded URI replaces the entity's video URL.
            mImageView.setCallback(new UImageView.OnLoadedCallback() {

                @Override
                public void loaded(String uri) {
                    NewTrainingEntity entity = items.get(position);
                    if (entity != null) {
                        entity.setVideoUrl(uri);
                    }
                }
            });
            mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.itemClick(ID_CLICKED_PREVIEW_VIDIO, videoUrl);
                    }
                }
            });
        } else if (type == 3) {
            holder.voiceBox.setVisibility(View.VISIBLE);
            String path = entity.getAudioUrl();
            final UImageView mImageView = getImageView(holder.voiceBox, R.id.iv_voice);
            final String finalPath = path;
            mImageView.setPath(path, UI.getDrawable(R.drawable.voice_animation_icon));

            TextView mTextView = (TextView) holder.voiceBox.findViewById(R.id.voice_length);
            setLength(path, mTextView);
            mImageView.setCallback(new UImageView.OnLoadedCallback() {

                @Override
                public void loaded(String uri) {
                    NewTrainingEntity entity = items.get(position);
                    if (entity != null) {
                        entity.setAudioUrl(uri);
                    }
                }
            });

            final ImageView suspend = (ImageView) holder.voiceBox.findViewById(R.id.iv_suspend);
            deleteView = holder.voiceBox.findViewById(R.id.voice_delete);
            mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Each tap toggles playback of the captured audio path; the state listener
                    // swaps the suspend icon and starts or stops the image's animation drawable.
                    SoundRecordUtil.getInstance(mContext).playOrStop(finalPath, TAG, new SoundRecordUtil.OnAudioStateChangeListener() {

                        @Override
                        public void stateChange(boolean isPlay) {
                            if (isPlay) {
                                suspend.setImageResource(R.mipmap.chat_video_icon_play);
                                mImageView.stopAnimDrawable();
                            } else {
                                suspend.setImageResource(R.mipmap.contentlibrary_icon_pause);
                                mImageView.startAnimDrawable();
                            }
                        }
                    });
                }
            });
        } else if (type == 4) {
            holder.textBox.setVisibility(View.VISIBLE);
            String str = entity.getAnswer();

            final EditText mEditText = (EditText) holder.textBox.findViewById(R.id.et_text_input);
            // An empty answer leaves the field blank so the hint shows; otherwise the cursor goes
            // to the end.
            if (!StringUtil.isEmpty(str) && str.length() > 0) {
                mEditText.setText(str);
                mEditText.setSelection(str.length());
            }

            if (allowAutoKeyBorad) {
                UI.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mEditText.setFocusable(true);
                        mEditText.setFocusableInTouchMode(true);
                        mEditText.requestFocus();
                        UI.showKeyboard(mEditText);
                    }
                }, 500);
            }

            mEditText.setHint(UI.getString(R.string.input_answer));
            // Every edit writes the full text back into the entity, which is what getEditedData
            // later reads as the answer.
            mEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    NewTrainingEntity entity = items.get(position);
                    if (entity != null) {
                        entity.setAnswer(editable.toString());
                    }
                }
            });
            deleteView = holder.textBox.findViewById(R.id.a_word_delete);
        } else if (type == 5) {
            deleteView = holder.linkBox.findViewById(R.id.link_delete);
            holder.linkBox.setVisibility(View.VISIBLE);
            String url = entity.getHyperlinkUrl();

            final EditText mEditText = (EditText) holder.linkBox.findViewById(R.id.et_link_input);
            if (!StringUtil.isEmpty(url) && url.length() > 0) {
                mEditText.setText(url);
                mEditText.setSelection(url.length());
            }
            mEditText.setTextColor(UI.getColor(R.color.text_color));
            if (allowAutoKeyBorad) {
                UI.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mEditText.setFocusable(true);
                        mEditText.setFocusableInTouchMode(true);
                        mEditText.requestFocus();
                        UI.showKeyboard(mEditText);
                    }
                }, 500);
            }

            mEditText.setHint(UI.getString(R.string.please_input_url));
            // Same write-back as for text rows, storing the field's text as the hyperlink URL.
            mEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void afterTextChanged(Editable editable) {
                    NewTrainingEntity entity = items.get(position);
                    if (entity != null) {
                        entity.setHyperlinkUrl(editable.toString());
                    }
                }
            });
        } else if (type == 6) {
            holder.formBox.setVisibility(View.VISIBLE);
            FormListEntity mFormList = entity.getForm();
            deleteView = holder.formBox.findViewById(R.id.form_delete);
            ImageView mImageView = (ImageView) holder.formBox.findViewById(R.id.iv_form_image);
            TextView mTextView   = (TextView) holder.formBox.findViewById(R.id.iv_form_text);
            // Type 6 rows need a non-null form here and in getEditedData; the thumbnail is always
            // the same bundled image.
            mTextView.setText(mFormList.getTitle());
            mTextView.setTextColor(UI.getColor(R.color.bg_5277ff));
            GlideUtil.getInstance().glideLoadRes(R.mipmap.myforms_thumbnail_original, mImageView);
        } else if (type == 7) {
            holder.appBox.setVisibility(View.VISIBLE);
            deleteView = holder.appBox.findViewById(R.id.app_delete);

            TextView mTextView1 = (TextView) holder.appBox.findViewById(R.id.app_name);
            TextView mTextView2 = (TextView) holder.appBox.findViewById(R.id.app_content);
            mTextView1.setText(UI.getString(R.string.add_friend_application));
            // The description is set but kept hidden for type 7.
            mTextView2.setVisibility(View.GONE);
            mTextView2.setText(entity.getDescription());
        } else if (type == 8) {
            holder.appBox.setVisibility(View.VISIBLE);
            String str = entity.getMobile();

            deleteView = holder.appBox.findViewById(R.id.app_delete);
            TextView mTextView1 = (TextView) holder.appBox.findViewById(R.id.app_name);
            TextView mTextView2 = (TextView) holder.appBox.findViewById(R.id.app_content);

            // The name string is formatted with the TEL fragment and parsed as HTML so the
            // separator shows in its own colour.
            mTextView1.setText(Html.fromHtml(String.format(UI.getString(R.string.telephone_application), TEL)));
            mTextView2.setTextColor(UI.getColor(R.color.bg_5277ff));
            mTextView2.setVisibility(View.VISIBLE);
            mTextView2.setText(str);
        } else if (type == 9) {
            holder.appBox.setVisibility(View.VISIBLE);
            String str = entity.getPrice();
            // An empty price shows as "0" only on screen; the entity keeps its own value, which
            // getEditedData reads.
            if (StringUtil.isEmpty(str)) {
                str = "0";
            }

            deleteView = holder.appBox.findViewById(R.id.app_delete);
            TextView mTextView1 = (TextView) holder.appBox.findViewById(R.id.app_name);
            TextView mTextView2 = (TextView) holder.appBox.findViewById(R.id.app_content);

            mTextView1.setText(Html.fromHtml(String.format(UI.getString(R.string.receivables_application2), TEL)));
            mTextView2.setText(str);
            mTextView2.setTextColor(UI.getColor(R.color.bg_5277ff));
            mTextView2.setVisibility(View.VISIBLE);
        }

        // Types outside 1–9 get no delete handler, since no box sets deleteView.
        if (deleteView != null) {
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The row is removed before the listener hears of it, so the listener sees the
                    // updated list.
                    removeItem(position);
                    if (mListener != null) {
                        mListener.itemClick(ID_CLICKED_DELETE, type);
                    }
                }
            });
        }
    }

    /**
     * Returns null for a null view or non-positive id; otherwise sizes the found UImageView with
     * dimen_65_dp before returning it.
     */
    private UImageView getImageView(View view, int id) {
        if (view != null && id > 0) {
            UImageView mImageView = (UImageView) view.findViewById(id);
            mImageView.initSize(UI.getDimens(R.dimen.dimen_65_dp));
            return mImageView;
        }
        return null;
    }

    /**
     * Same guards as getImageView, but the view is only cast, not sized.
     */
    private TextView getTextView(View view, int id) {
        if (view != null && id > 0) {
            return (TextView) view.findViewById(id);
        }
        return null;
    }

    private EditText getEditTextView(View view, int id) {
        if (view != null && id > 0) {
            return (EditText) view.findViewById(id);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the seven type boxes of one inflated row; onBindViewHolder shows at most one of them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View imageBox;
        private View videoBox;
        private View textBox;
        private View voiceBox;
        private View formBox;
        private View appBox;
        private View linkBox;

        public ViewHolder(@NonNull View view) {
            super(view);
            textBox  = view.findViewById(R.id.a_word_root);
            voiceBox = view.findViewById(R.id.voice_root);
            formBox  = view.findViewById(R.id.form_root);
            imageBox = view.findViewById(R.id.image_root);
            videoBox = view.findViewById(R.id.video_root);
            appBox   = view.findViewById(R.id.app_root);
            linkBox  = view.findViewById(R.id.a_link_root);
        }
    }
}
