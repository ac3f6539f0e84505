/*
 * Turns the agreement keywords cached from the first init response into a TextView sentence whose
 * two titles are colored and open their URLs in TwCommonWebActivity. setupAgreementText reads the
 * cached JSON through SPUtils, parses it into InitBeforeBean, pairs fixed titles with keyword
 * URLs, and hands both arrays to buildAgreementSpan. buildAgreementSpan finds each title in the
 * sentence and lays a click span and a color span over it. Any exception is printed, and the view
 * keeps its earlier text.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.net.model.InitBeforeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 用户协议首次请求结果处理
 */
public class UserAgreementUtils {

    /**
     * 用户协议组成处理
     * 获取服务、隐私名称及链接
     */
    public static void setupAgreementText(final Context context, TextView textview) {
        try {
            //获取首次初始化的数据
            String initBeforeJson = (String) SPUtils.get(context, "initbeforebean数据", "");
            // With no cached JSON, the view is left unchanged.
            if (!TextUtils.isEmpty(initBeforeJson)) {
                InitBeforeBean initBeforeBean = JsonUtils.fromJson(initBeforeJson, InitBeforeBean.class);
                if (initBeforeBean != null && initBeforeBean.getData() != null) {
                    //用户引导页配置数据
                    InitBeforeBean.DataDTO.UserOnceDetailDTO userConfig = initBeforeBean.getData().getUserOnceDetail();
                    // A null user detail throws here and ends in the catch, like any other gap in
                    // the parsed data.
                    if (userConfig.getKeyword() != null) {
                        //链接和名称提取赋值
                        List<InitBeforeBean.DataDTO.UserOnceDetailDTO.Keyword> keywords = userConfig.getKeyword();
                        List<String> titleList = new ArrayList<>();
                        List<String> linkList = new ArrayList<>();
                        for (int i = 0; i < keywords.size(); i++) {
                            // Each title is added with its keyword's URL, so titles and links
                            // stay in step.
                            if (keywords.get(i).getName().contains("服务")) {
                                titleList.add("用户服务协议");
                                linkList.add(keywords.get(i).getUrl());
                            }
                            // This is not an else, so a name containing both words adds both
                            // titles, each with that keyword's URL.
                            if (keywords.get(i).getName().contains("隐私")) {
                                titleList.add("隐私政策");
                                linkList.add(keywords.get(i).getUrl());
                            }
                        }
                        //默认文字颜色
                        textview.setTextColor(Color.parseColor("#c8c8c8"));
                        // Needs at least two titles. With fewer, get throws
                        // IndexOutOfBoundsException, the catch prints it, and the view keeps its
                        // old text. Only the first two titles enter the sentence.
                        String tempText = "已同意" + titleList.get(0) + "并阅读" + titleList.get(1);
                        //根据数据请求结果更改textview文本
                        textview.setText(buildAgreementSpan(context,
                                tempText,
                                titleList.toArray(new String[0]),
                                linkList.toArray(new String[0])));
                        //textview添加此方法才能够生效
                        textview.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Example: in 已同意用户服务协议并阅读隐私政策, the title 用户服务协议 spans 3 to 9 and 隐私政策 spans 12 to 16, and
     * each range becomes clickable and colored.
     */
    private static SpannableString buildAgreementSpan(Context context, String fullText, String[] linkTexts, final String[] urls) {//拼接textview文本的方法
        try {
            SpannableString spannableString = new SpannableString(fullText);

            for (int j = 0; j < linkTexts.length; j++) {
                // indexOf takes the first match, so a repeated title puts both span pairs on its
                // first occurrence. A title absent from the text gives -1, setSpan throws, and
                // null is returned.
                int index = fullText.indexOf(linkTexts[j]);
                int endIndex = index + linkTexts[j].length();
                // Copied into a final local so that each span's click opens its own URL.
                final int urlIndex = j;
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        context.startActivity(new Intent(context, TwCommonWebActivity.class).
                                putExtra("url", urls[urlIndex]));
                    }
                };
                spannableString.setSpan(clickableSpan, index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //实现SpannableString中特定位置的文字的不同颜色设置
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(context.getResources().getString(TwUtils.addRInfo("color", "eltator_forget_password"))));
                spannableString.setSpan(colorSpan, index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            return spannableString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
