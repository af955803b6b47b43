/*
 * Shows a horizontal strip of text buttons in a RecyclerView, plus an image button that appears
 * when the strip is wider than maxWidth and jumps the list to its last or first item. onMeasure
 * records the widest list width seen; past maxWidth it narrows the list to leave room for the
 * button, and onLayout places the button at the right edge. A scroll listener flips the button
 * between its to-last and to-front mode and icon. initView builds both children and must run
 * before measuring; the constructors already call it.
 */
package com.dorvador.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvador.ofdview.R;
import com.dorvador.ofdview.tools.CommonUtils;

import java.util.ArrayList;

public class OperateLayout extends FrameLayout {
    private RecyclerView recyclerView;
    private ImageView moveButton;
    private boolean toLastMode=true;//true为移动到最后，false为移动到最前
    /**
     * Set only by the (Context, int) constructor; the other constructors leave it unlimited.
     */
    private int maxWidth = Integer.MAX_VALUE;
    /**
     * Only ever grows, so once the list has exceeded maxWidth the button stays shown even if later
     * content is narrower.
     */
    private int maxMeasuredWidth;
    /**
     * Read in onCreateViewHolder, so it only affects item views created after it is set.
     */
    private float textSize=15;

    /**
     * Field initializers run after the superclass constructor, so getContext() is already set
     * here.
     */
    private Bitmap toLastIcon = CommonUtils.decodeBitmap(getContext(), R.drawable.recyclerview_to_last);
    private Bitmap toFrontIcon =  CommonUtils.decodeBitmap(getContext(), R.drawable.recyclerview_to_front);


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The button is measured first because its width decides how much room the list gets when
        // it overflows.
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);
        int rightImageViewWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthMeasureSize, MeasureSpec.AT_MOST);
        int rightImageViewHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightMeasureSize, MeasureSpec.AT_MOST);

        moveButton.measure(rightImageViewWidthMeasureSpec, rightImageViewHeightMeasureSpec);

        recyclerView.measure(widthMeasureSpec, heightMeasureSpec);

        //记录最大测量宽度，超过最大宽度时为移动按钮留出空间
        maxMeasuredWidth = Math.max(maxMeasuredWidth,recyclerView.getMeasuredWidth());
        if(maxMeasuredWidth>maxWidth){
            // With maxWidth 600 and a 60-pixel button, the list is remeasured at exactly 540.
            int recyclerViewWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth - moveButton.getMeasuredWidth(), MeasureSpec.EXACTLY);
            recyclerView.measure(recyclerViewWidthMeasureSpec, heightMeasureSpec);
            widthMeasureSize = maxWidth;
        }else{
            widthMeasureSize = recyclerView.getMeasuredWidth();
        }
        // The layout height follows the list alone; the button is then stretched to that height in
        // onLayout.
        heightMeasureSize = recyclerView.getMeasuredHeight();

        setMeasuredDimension(widthMeasureSize, heightMeasureSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout positions the children first, and the explicit layout calls below override
        // that placement.
        super.onLayout(changed, left, top, right, bottom);
        if(maxMeasuredWidth>maxWidth) {//必须超过最大值
            moveButton.setVisibility(VISIBLE);
            moveButton.layout(maxWidth - moveButton.getMeasuredWidth(), 0, maxWidth , getMeasuredHeight());
            recyclerView.layout(0, 0, maxWidth- moveButton.getMeasuredWidth(), recyclerView.getMeasuredHeight());
        }else{
            moveButton.setVisibility(GONE);
            recyclerView.layout( 0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
        }
    }

    /**
     * maxWidth is assigned after initView has run, which works because it is first read at measure
     * time.
     */
    public OperateLayout(Context context, int maxWidth) {
        this(context, (AttributeSet) null);
        this.maxWidth = maxWidth;
    }

    public OperateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OperateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts with no items; callers pass the real models to initView later.
        ArrayList<Model> viewList=new ArrayList<>();
        initView(viewList);
    }

    public void setTextSize(float textSize){
        this.textSize = textSize;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * 初始化显示控件
     * */
    public void initView(ArrayList<Model> views)
    {
        // A later call replaces the list and button of the earlier one.
        removeAllViews();
        recyclerView = new RecyclerView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);

        // The divider between items is 0.5dp in the operation_divider color.
        OperationDividerDecoration dividerItemDecoration = new OperationDividerDecoration(getResources().getColor(R.color.operation_divider), CommonUtils.dip2px(getContext(),0.5f));
        recyclerView.addItemDecoration(dividerItemDecoration);

        OperateAdapter adapter= new OperateAdapter(views);
        recyclerView.setAdapter(adapter);

        // Keeps toLastMode and the button icon in step with the list's scroll position.
        recyclerView.addOnScrollListener(new RecyclerViewScrollListener());
        addView(recyclerView);


        //移动到最左或最右边
        moveButton = new ImageView(getContext());
        ViewGroup.LayoutParams moveParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        moveButton.setLayoutParams(moveParams);
        // The icon is reset to to-last on every initView call, while toLastMode keeps its current
        // value.
        moveButton.setImageBitmap(toLastIcon);
        moveButton.setBackgroundResource(R.drawable.recyclerview_move_bg);
        moveButton.setOnClickListener(new RightOnClickListener());
        addView(moveButton);
    }

    private class RightOnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            // Jumps to the last item in to-last mode and to the first item otherwise.
            if(toLastMode) {
                scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
            }else{
                scrollToPosition(0);
            }
        }
    }

    private class RecyclerViewScrollListener extends RecyclerView.OnScrollListener{

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // At the right end the button switches to jump-to-front. When the content cannot
            // scroll either way, both checks pass and the second leaves it in to-last mode.
            if(!recyclerView.canScrollHorizontally(1))
            {
                toLastMode = false;
                moveButton.setImageBitmap(toFrontIcon);
            }
            if(!recyclerView.canScrollHorizontally(-1))
            {
                toLastMode = true;
                moveButton.setImageBitmap(toLastIcon);
            }
        }
    }

    private void scrollToPosition(int position)
    {
        // An empty adapter gives position -1 (a count of 0 minus 1), and that call is skipped.
        if (position != -1) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    public interface OnItemClickListener
    {
        public void onItemClick();
    }
    /**
     * One strip entry: a label and the callback run when that label is tapped.
     */
    public static class Model {
        String text;
        OnItemClickListener itemClickListener;

        public Model(String text,OnItemClickListener listener)
        {
            itemClickListener = listener;
            this.text = text;
        }

        public OnItemClickListener getOnItemClickListener()
        {
            return itemClickListener;
        }

        public String getText() {
            return text;
        }
    }

    class OperateAdapter extends RecyclerView.Adapter<OperateAdapter.ViewHolder> {
        ArrayList<Model> models;

        OperateAdapter(ArrayList<Model> data)
        {
            models = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            TextView textView = new TextView(OperateLayout.this.getContext());
            int padding = CommonUtils.dip2px(OperateLayout.this.getContext(),10);
            textView.setPadding(padding,padding, padding, padding);
            // Item views are white text with 10dp padding on all sides, sized by textSize.
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setTextSize(textSize);

            return new ViewHolder(textView);
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            Model model = models.get(position);
            TextView textView = (TextView) holder.itemView;
            textView.setText(model.getText());
            // A fresh listener is set on every bind, so a recycled view always calls the model at
            // its current position.
            holder.itemView.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    model.getOnItemClickListener().onItemClick();
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null model list shows as an empty strip.
            return models!=null?models.size():0;
        }
    }


}
