/*
 * Sets text, images, visibility and click listeners on a shared title bar that sits inside a
 * caller-supplied root view. Each setter returns the builder, so calls can be chained. Every
 * setter turns one of the id-name constants into an id through TwUtils.addRInfo, using the root
 * view's context, and then searches the root. No child view is cached, so the calls can come in
 * any order and any number of times.
 */
package com.eltator.gamesdk.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 主动引入XML布局进行公共标题提取后
 * 所有相关控件id值不可修改
 * 否则会导致调用此方法对控件进行赋值或相关属性修改
 */

public class TitleBarBuilder {

    /**
     * Root searched by every lookup. It must contain the included title layout, or the lookups
     * return null.
     */
    private View view;//父布局

    /**
     * These are resource id names, not numeric ids. Each call resolves them again.
     */
    public static final String titleId = "eltator_include_tittle_tv";//标题字
    public static final String imageId = "eltator_include_tittle_img";//按钮图片
    public static final String backId = "eltator_include_tittle_bar_img_back";//返回按钮
    public static final String titleBarId = "eltator_inclue_rl";//整个标题栏


    public static final String closeId = "eltator_include_tittle_bar_img_close";//关闭按钮

    public TitleBarBuilder(View appView) {
        this.view = appView;
    }

    /**
     * 标题是否显示
     * */
    public TitleBarBuilder enableTitle(boolean isEnable){
        // Uses GONE rather than INVISIBLE, so a hidden title frees its space in the layout. The
        // found view is used without a null check, so a layout without this id throws
        // NullPointerException.
        TextView tittle =view.findViewById(TwUtils.addRInfo(view.getContext(),"id",titleId));
        tittle.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        return this;
    }
    /**
     * 标题文字
     * */
    public TitleBarBuilder setTitle(String tittle){
        TextView tv =view.findViewById(TwUtils.addRInfo(view.getContext(),"id",titleId));
        tv.setText(tittle);
        return this;
    }
    /**
     * 标题图片
     * */
    public TitleBarBuilder setImage(int src){
        ImageView imageView =view.findViewById(TwUtils.addRInfo(view.getContext(),"id",imageId));
        // src is a drawable resource id handed straight to setImageResource. It stays set while
        // enableImage hides or shows the view.
        imageView.setImageResource(src);
        return this;
    }
    /**
     * 标题图片是否显示
     * */
    public TitleBarBuilder enableImage(boolean enable){
        ImageView img =view.findViewById(TwUtils.addRInfo(view.getContext(),"id",imageId));
        img.setVisibility(enable ? View.VISIBLE : View.GONE);
        return this;
    }
    /**
     * 返回图片是否显示
     * */
    public TitleBarBuilder enableBack(boolean enable){
        ImageView img =view.findViewById(TwUtils.addRInfo(view.getContext(),"id",backId));
        img.setVisibility(enable ? View.VISIBLE : View.GONE);
        return this;
    }
    /**
     * 标题布局是否显示
     * */
    public TitleBarBuilder enableBar(boolean enable){
        // The generic findViewById result is assigned to a RelativeLayout, so the view under this
        // id must be one or the assignment throws ClassCastException.
        RelativeLayout bar =view.findViewById(TwUtils.addRInfo(view.getContext(),"id",titleBarId));
        bar.setVisibility(enable ? View.VISIBLE : View.GONE);
        return this;
    }
    /**
     * 图片img点击事件
     * */
    public TitleBarBuilder setImageListener(View.OnClickListener listener){
        ImageView img =view.findViewById(TwUtils.addRInfo(view.getContext(),"id",imageId));
        // Only the two listener setters check for null, so a layout without this image skips the
        // listener instead of throwing.
        if(img != null){
            img.setOnClickListener(listener);
        }
        return this;
    }
    /**
     * 关闭按钮是否显示
     * */
    public TitleBarBuilder enableClose(boolean enable){
        ImageView img =view.findViewById(TwUtils.addRInfo(view.getContext(),"id",closeId));
        img.setVisibility(enable ? View.VISIBLE : View.GONE);
        return this;
    }
    /**
     * 关闭按钮响应事件
     * */
    public TitleBarBuilder setCloseListener(View.OnClickListener listener){
        // Finds the close icon afresh, just as enableClose does, so the two calls work in either
        // order.
        ImageView img =view.findViewById(TwUtils.addRInfo(view.getContext(),"id",closeId));
        if(img != null){
            img.setOnClickListener(listener);
        }
        return this;
    }
}
