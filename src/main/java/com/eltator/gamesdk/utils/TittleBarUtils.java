/*
 * Drives the same included title bar as TitleBarBuilder under different method names, using
 * identical id-name strings. It wraps one root view and resolves each child through
 * TwUtils.addRInfo on every call. Every method returns the helper itself, so settings chain in any
 * order.
 */
package com.eltator.gamesdk.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 用于设置标题栏 图片标题等
 */
public class TittleBarUtils {
    /**
     * The values match the constants in TitleBarBuilder, so either helper can drive the same
     * layout.
     */
    public static final String TITTLE_ID = "eltator_include_tittle_tv";//标题
    public static final String IMAGE_ID = "eltator_include_tittle_img";//菜单图片
    public static final String BACK_ID = "eltator_include_tittle_bar_img_back";//返回图标
    public static final String TITTLE_BAR_ID = "eltator_inclue_rl";//整个标题栏
    public static final String TITTLE_CLOSE_ID = "eltator_include_tittle_bar_img_close";

    /**
     * Root holding the title layout. It is assigned only in the constructor.
     */
    private View view;
    public TittleBarUtils(View view){
        this.view = view;
    }
    /**
     * 标题是否显示
     * */
    public TittleBarUtils tittleEnable(boolean isEnable){
        TextView tittle = view.findViewById(TwUtils.addRInfo(view.getContext(),"id", TITTLE_ID));
        // GONE removes the title from layout. There is no null check, so a missing view throws
        // NullPointerException.
        tittle.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        return this;
    }
    /**
     * 标题文字
     * */
    public TittleBarUtils tittle(String tittle){
        TextView tv = view.findViewById(TwUtils.addRInfo(view.getContext(),"id", TITTLE_ID));
        tv.setText(tittle);
        return this;
    }
    /**
     * 菜单按钮图片
     * */
    public TittleBarUtils image(int src){
        // src is a drawable resource id. The image is kept while imageEnable hides the view.
        ImageView imageView = view.findViewById(TwUtils.addRInfo(view.getContext(),"id", IMAGE_ID));
        imageView.setImageResource(src);
        return this;
    }
    /**
     * 菜单按钮是否显示,一般和image组合使用
     * */
    public TittleBarUtils imageEnable(boolean enable){
        // Changes only visibility, so it can be called before or after image() with the same
        // result.
        ImageView img = view.findViewById(TwUtils.addRInfo(view.getContext(),"id",IMAGE_ID));
        img.setVisibility(enable ? View.VISIBLE : View.GONE);
        return this;
    }
    /**
    * 返回图标是否显示
    * */
    public TittleBarUtils backEnable(boolean enable){
        ImageView img = view.findViewById(TwUtils.addRInfo(view.getContext(),"id",BACK_ID));
        img.setVisibility(enable ? View.VISIBLE : View.GONE);
        return this;
    }
    /**
     * 标题栏整体是否显示
     * */
    public TittleBarUtils barEnable(boolean enable){
        // The view under this id must be a RelativeLayout, or the assignment from the generic
        // lookup throws ClassCastException.
        RelativeLayout bar = view.findViewById(TwUtils.addRInfo(view.getContext(),"id",TITTLE_BAR_ID));
        bar.setVisibility(enable ? View.VISIBLE : View.GONE);
        return this;
    }
    /**
     * 标题菜单图标点击响应事件
     * */
    public TittleBarUtils backListener(View.OnClickListener listener){
        // The listener is attached to the view named by IMAGE_ID, the same view that image() and
        // imageEnable() touch. A null lookup is skipped.
        ImageView img = view.findViewById(TwUtils.addRInfo(view.getContext(),"id",IMAGE_ID));
        if(img != null){
            img.setOnClickListener(listener);
        }
        return this;
    }
    /**
     * '✖' 关闭图标是否显示
     * */
    public TittleBarUtils closeEnable(boolean enable){
        ImageView img = view.findViewById(TwUtils.addRInfo(view.getContext(),"id",TITTLE_CLOSE_ID));
        img.setVisibility(enable ? View.VISIBLE : View.GONE);
        return this;
    }
    /**
     * '✖' 关闭图标响应事件
     * */
    public TittleBarUtils closeListener(View.OnClickListener listener){
        // A null lookup is skipped here too, so layouts without the close icon do not crash.
        ImageView img = view.findViewById(TwUtils.addRInfo(view.getContext(),"id",TITTLE_CLOSE_ID));
        if(img != null){
            img.setOnClickListener(listener);
        }
        return this;
    }
}
