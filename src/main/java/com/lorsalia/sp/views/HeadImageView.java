/*
 * Draws up to four images as one composite avatar clipped to a circle, arranged by how many images
 * there are. setImagesData or setImageRes turns the input into mImgDataList, sets the grid shape
 * with calculateGridParam, and grows or trims the child ImageViews to match, reusing cached views
 * by position. requestLayout then reaches onLayout, which starts each child's Glide load and
 * places it. onMeasure fixes the size and radius, and dispatchDraw clips every child to the
 * circle.
 */
package com.lorsalia.sp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class HeadImageView extends ViewGroup {

  private Context mContext;
  private int parentWidth;
  private int parentHeight;

  /**
   * Caps how many images are shown; extra entries are dropped, and a value of 0 or less turns the
   * cap off.
   */
  private int mMaxSize = 4;
  private int mRowCount;
  private int mColumnCount;
  // gap between items
  private int mGap;
  private List<Object> mImgDataList;
  /**
   * Caches every ImageView created so far, indexed by slot; children removed from the layout stay
   * here for reuse.
   */
  private List<ImageView> mImageViewList = new ArrayList<>();

  private float radius;

  public HeadImageView(Context context) {
    this(context, null);
  }

  public HeadImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeadImageView);
    // The gap is in pixels and is 1 when the attribute is absent.
    mGap = (int) typedArray.getDimension(0, 1);
    typedArray.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    parentWidth = measureWidth(widthMeasureSpec);
    parentHeight = measureHeight(heightMeasureSpec);

    // Halving happens in int before the float store, so a 201x200 view gets radius 100.
    radius = Math.min(parentWidth, parentHeight) / 2;

    setMeasuredDimension(parentWidth, parentHeight);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    if (radius > 0) {
      Path mPath = new Path();
      // The circle is centered at (radius, radius), so a view that is not square is clipped from
      // its top-left corner.
      mPath.addCircle(radius, radius, radius, Path.Direction.CW);
      canvas.clipPath(mPath, Region.Op.INTERSECT);
    }
    super.dispatchDraw(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Loading and placing run on every layout pass, so the Glide requests repeat each time the
    // view is laid out.
    layoutChildrenView();
  }

  private void layoutChildrenView() {
    // Nothing is laid out before any data has been set.
    if (mImgDataList == null) return;
    int viewSize = mImgDataList.size();
    for (int i = 0; i < viewSize; i++) {
      ImageView childrenView = (ImageView) getChildAt(i);

      Object obj = mImgDataList.get(i);

      // The item type chooses the load: a String loads as a path or URL with the small default
      // icon, and an Integer loads as a resource.
      if (obj instanceof String)
        GlideUtil.getInstance(new RequestOptions().placeholder(R.mipmap.icon_42_nor)).glideLoad((String) mImgDataList.get(i), childrenView, R.mipmap.icon_42_nor);
      else if (obj instanceof Integer)
        GlideUtil.getInstance(new RequestOptions().placeholder(R.mipmap.icon_42_nor)).glideLoadRes((Integer) mImgDataList.get(i), childrenView);

      int rowNum = i / mColumnCount;
      int columnNum = i % mColumnCount;

      // For example, a 200 px wide view with gap 1 and two columns gives (200 - 3) / 2 = 98.
      int width = (parentWidth - mGap * (mColumnCount + 1)) / mColumnCount;//横向左上项宽度

      int hafHeight = (parentHeight + mGap) / 2;//横向下方项的顶部

      int hafWidth = (parentWidth + mGap) / 2;//纵向右上项的左边

      int unHafHeight = (parentHeight - mGap) / 2;//横向上方项的底部
      int unHafWidth = (parentWidth - mGap) / 2;//纵向左边项的右边

      int centerHeight = (parentHeight - width) / 2;//独张情况的上下

      // With the 98 px cell, column 1 starts at 98 + 2 = 100, and row 1 likewise starts at a top
      // of 100.
      int left = width * columnNum + mGap * (columnNum + 1);
      int top = width * rowNum + mGap * (rowNum + 1);
      int right = left + width;
      int bottom = top + width;

      //头像合并
      if (viewSize == 1) {
        childrenView.layout(left, top, right, bottom);
      } else if (viewSize == 2) {
        childrenView.layout(left, top, right, parentHeight);
      } else if (viewSize == 3) {
        if (i == 0) childrenView.layout(left, top, parentWidth, unHafHeight);
        else childrenView.layout(left, hafHeight, right, parentHeight);
      } else if (viewSize == 4) {
        childrenView.layout(left, top, right, bottom);
      }
    }
  }

  public void setImagesData(String imgs) {
    List<Object> images = new ArrayList<>();

    // A null or empty string, and any empty entry between commas, becomes the default avatar URL,
    // so "a,,b" gives three images; split drops trailing empty entries.
    if (StringUtil.isEmpty(imgs)) images.add(Url.DEFAULT_HEAD_42IMAGE);
    else {
      for (String img : imgs.split(",")) {
        if (StringUtil.isEmpty(img)) images.add(Url.DEFAULT_HEAD_42IMAGE);
        else images.add(img);
      }
    }

    if (mMaxSize > 0) {
      if (images.size() > mMaxSize) {
        images = images.subList(0, mMaxSize);
      }
    }
    int[] ints = calculateGridParam(images.size());
    mRowCount = ints[0];
    mColumnCount = ints[1];

    // The first call adds one view per image, while later calls only add or remove the difference
    // at the end, so slot i keeps the same ImageView.
    if (mImgDataList == null) {
      for (int i = 0; i < images.size(); i++) {
        ImageView iv = getImageView(i);
        if (iv != null) {
          addView(iv, generateDefaultLayoutParams());
        } else {
          return;
        }
      }
    } else {
      int oldViewCount = mImgDataList.size();
      int newViewCount = images.size();

      if (oldViewCount > newViewCount) {
        // Surplus children are trimmed from the end and stay in mImageViewList for later reuse.
        removeViews(newViewCount, oldViewCount - newViewCount);
      } else if (oldViewCount < newViewCount) {
        for (int i = oldViewCount; i < newViewCount; i++) {
          ImageView iv = getImageView(i);
          if (iv != null) {
            addView(iv, generateDefaultLayoutParams());
          } else {
            return;
          }
        }
      }
    }
    mImgDataList = images;
    // requestLayout leads to onLayout, where the new items are loaded.
    requestLayout();
    invalidate();
  }

  /**
   * Shows a single resource image, using the same child-count matching as setImagesData.
   */
  public void setImageRes(Integer img) {
    // 0 stands for no image and is replaced by the default icon.
    if (img == 0) img = R.mipmap.icon_42_nor;
    List<Object> images = new ArrayList<>();
    images.add(img);

    int[] ints = calculateGridParam(images.size());
    mRowCount = ints[0];
    mColumnCount = ints[1];

    if (mImgDataList == null) {
      for (int i = 0; i < images.size(); i++) {
        ImageView iv = getImageView(i);
        if (iv != null) {
          addView(iv, generateDefaultLayoutParams());
        } else {
          return;
        }
      }
    } else {
      int oldViewCount = mImgDataList.size();
      int newViewCount = images.size();

      if (oldViewCount > newViewCount) {
        removeViews(newViewCount, oldViewCount - newViewCount);
      } else if (oldViewCount < newViewCount) {
        for (int i = oldViewCount; i < newViewCount; i++) {
          ImageView iv = getImageView(i);
          if (iv != null) {
            addView(iv, generateDefaultLayoutParams());
          } else {
            return;
          }
        }
      }
    }
    mImgDataList = images;
    requestLayout();
    invalidate();
  }

  private ImageView getImageView(int position) {
    // Returns the cached view for an existing slot; otherwise it creates one with CENTER_CROP on
    // white and caches it.
    if (position < mImageViewList.size()) {
      ImageView view = mImageViewList.get(position);
      return view;
    }

    ImageView imageView = new ImageView(mContext);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageView.setBackgroundColor(UI.getColor(R.color.white));
    mImageViewList.add(imageView);
    return imageView;
  }

  protected static int[] calculateGridParam(int count) {
    int[] ints = new int[2];
    // One or two items go in one row with that many columns, and three or four use a 2x2 grid; a
    // count of 0 gives one row of 0 columns.
    if (count < 3) {
      ints[0] = 1;
      ints[1] = count;
    } else {
      ints[0] = 2;
      ints[1] = 2;
    }
    return ints;
  }

  public void setGap(int x) {
    // The gap is only stored here and is used at the next layout pass, since this call requests no
    // layout.
    mGap = x;
  }

  //根据测量规则获取宽度
  private int measureWidth(int measureSpec) {
    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);
    // The fallback size is 200 px: EXACTLY uses the given size, AT_MOST caps 200 at that size, and
    // UNSPECIFIED keeps 200.
    int res = 200;
    if (mode == MeasureSpec.EXACTLY) {
      res = size;
    } else {
      if (mode == MeasureSpec.AT_MOST) {
        res = Math.min(res, size);
      }
    }
    return res;
  }

  //根据测量规则获取高度
  private int measureHeight(int measureSpec) {
    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);
    // Applies the same rule as measureWidth, this time to the height.
    int res = 200;
    if (mode == MeasureSpec.EXACTLY) {
      res = size;
    } else {
      if (mode == MeasureSpec.AT_MOST) {
        res = Math.min(res, size);
      }
    }
    return res;
  }
}
