/*
 * Builds each pager page from one message, wiring its image view, video view and back button.
 * instantiateItem inflates a page, fills it through initData and records its video view in
 * videoMap by position. The page-change callbacks use that map, together with the playingView
 * reported through the play-status callbacks, to stop and start playback. The back button on every
 * page reports R.id.tag_common_finish to the supplied listener.
 */
package com.lorsalia.sp.pages.chatFile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTImageMessageBody;
import com.priviren.aimcore.chat.DTVideoMessageBody;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.views.LoadingVideoView;
import com.example.wjpreviewimageandroid.PreviewImageViewBuilder;
import com.example.wjpreviewimageandroid.WJPreviewImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page per image or video message. The adapter also listens to page changes so it can stop
 * playback while the user scrolls and, with autoPlay set, start the video on the page that gets
 * selected.
 */
public class ViewPageAdapter extends PagerAdapter implements LoadingVideoView.OnPlayStatusListener, ViewPager.OnPageChangeListener{
	private Context mContext;
	private List<DTMessage> mList;
	private ViewPager mPager;
	/**
	 * Video view of each instantiated page, keyed by position; onPageSelected reads it, and an
	 * entry is overwritten whenever its position is built again.
	 */
	private Map<Integer, LoadingVideoView> videoMap;
	private boolean autoPlay;
	private ItemClickListener mListener;

	public ViewPageAdapter(Context mContext, ViewPager mPager, ItemClickListener listener, List<DTMessage> list) {
		mList = list;
		this.mPager = mPager;
		videoMap = new HashMap<>();
		// With a null pager no page-change listener is registered and instantiateItem skips its
		// auto-play check.
		if(this.mPager != null) {
			this.mPager.addOnPageChangeListener(this);
		}
		this.mContext = mContext;
		this.mListener = listener;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		View view = View.inflate(mContext, R.layout.activity_view_page_adapter, null);
		TextView tan = view.findViewById(R.id.with_drew_tips);
		WJPreviewImageView mAdapterView = view.findViewById(R.id.viewpage_img);
		ImageView mBackImg = view.findViewById(R.id.image_back);
		LoadingVideoView mVideoView = view.findViewById(R.id.videoView);
		// Stored before the onPageSelected call below, which looks the view up in this map.
		videoMap.put(position, mVideoView);
		initData(mAdapterView, mVideoView, mList.get(position), mBackImg, tan);
		container.addView(view);
		// A page that is already current when it is built gets the same auto-play handling as one
		// reached by swiping.
		if (mPager != null && position == mPager.getCurrentItem()) {
			onPageSelected(position);
		}
		mBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null) {
					mListener.itemClick(R.id.tag_common_finish, null);
				}
			}
		});
		return view;
	}

	private void initData(WJPreviewImageView mAdapterView, LoadingVideoView mVideoView, DTMessage dtMessage, ImageView mBackImg, TextView tan) {
		// A message in the NEITHER_WITHDRAW state shows only the tip text: the video view is
		// hidden and no image is loaded.
		if (dtMessage.getMessageState() == DTConstant.MessageState.NEITHER_WITHDRAW) {
			tan.setVisibility(View.VISIBLE);
			mVideoView.setVisibility(View.GONE);
		} else {
			tan.setVisibility(View.GONE);
			if (dtMessage.getMessageType() == DTConstant.MessageType.IMG) {
				DTImageMessageBody imagemsgbody = (DTImageMessageBody) dtMessage.getMessageBody();
				// The cast requires the adapter to be built with a FragmentActivity as its
				// context.
				PreviewImageViewBuilder.getInstance((FragmentActivity) mContext)
						.loadPreviewImageView(mAdapterView, imagemsgbody.getImagePath(), R.mipmap.default_error);
				mVideoView.setVisibility(View.GONE);
			} else if (dtMessage.getMessageType() == DTConstant.MessageType.VIDEO) {
				DTVideoMessageBody videomsg = (DTVideoMessageBody) dtMessage.getMessageBody();
				// With no video body the page keeps its inflated visibility and gets no
				// play-status listener.
				if (videomsg == null) {
					return;
				}
				mAdapterView.setVisibility(View.GONE);
				mVideoView.setVisibility(View.VISIBLE);
				String url = videomsg.getVideoPath();
				mVideoView.setVideoUrl(url, StringUtil.getVideoCover(url));
				mVideoView.setPlayStatusListener(this);
            }
        }
	}

	/**
	 * Video that last reported it started playing; cleared when it reports stopping.
	 */
	private LoadingVideoView playingView;
	@Override
	public void startPlay(LoadingVideoView currentPlay) {
		playingView = currentPlay;
	}

	@Override
	public void stopPlay() {
		playingView = null;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Fires repeatedly while a swipe is in progress, so the playing video stops once the user
		// starts moving off its page.
		if (playingView != null) {
			playingView.stop();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Image pages have nothing to play; every other type goes on to the video lookup.
		if (!autoPlay || mList.get(position).getMessageType() == DTConstant.MessageType.IMG) {
			return;
		}
		LoadingVideoView currentVideoView = videoMap.get(position);
		// Null when the selected position has not been instantiated yet.
		if (currentVideoView == null) {
			return;
		}
		currentVideoView.play();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager treat every page as changed, so notifyDataSetChanged destroys and
		// rebuilds all pages.
		return POSITION_NONE;
	}
}
