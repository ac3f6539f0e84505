/*
 * Fills the agreement line of the user guidance page from the keyword list cached with the first
 * init response. handlerAgreementOnUserGuidance loads that JSON through SPUtils, parses it into
 * InitBeforeBean, and maps each keyword to a fixed title plus its URL. getSpannableString then
 * marks each title inside the sentence with a click span that opens TwCommonWebActivity and a
 * color span. Failures anywhere are printed and leave the TextView as it was.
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
 * @描述:用户引导工具
 */
public class UserGuidanceUtils {

    /**
     * 用户引导协议
     * 用户引导页协议栏处理(获取url,获取名称等)
     */
    public static void handlerAgreementOnUserGuidance(final Context context, TextView textViewAgreement) {
        try {
            //获取首次初始化的数据
            String initBeforeJson = (String) SPUtils.get(context, "initbeforebean数据", "");
            // Nothing cached means nothing to show, so the view keeps its default text.
            if (!TextUtils.isEmpty(initBeforeJson)) {
                InitBeforeBean initBeforeBean = JsonUtils.fromJson(initBeforeJson, InitBeforeBean.class);
                if (initBeforeBean != null && initBeforeBean.getData() != null) {
                    InitBeforeBean.DataDTO.UserOnceDetailDTO userOnceDetail = initBeforeBean.getData().getUserOnceDetail();
                    // A null userOnceDetail throws on this call and is absorbed by the catch
                    // below.
                    if (userOnceDetail.getKeyword() != null) {
                        List<InitBeforeBean.DataDTO.UserOnceDetailDTO.Keyword> keyword = userOnceDetail.getKeyword();
                        List<String> url = new ArrayList<>();
                        List<String> names = new ArrayList<>();
                        for (int i = 0; i < keyword.size(); i++) {
                            // Each title is added with its keyword's URL, so the title at index
                            // i opens url[i].
                            if (keyword.get(i).getName().contains("服务")) {
                                names.add("用户服务协议");
                                url.add(keyword.get(i).getUrl());
                            }
                            // Checked separately from the line above, so one keyword whose name
                            // holds both words yields two titles sharing its URL.
                            if (keyword.get(i).getName().contains("隐私")) {
                                names.add("隐私政策");
                                url.add(keyword.get(i).getUrl());
                            }
                        }
                        // Base gray for the whole sentence. The title spans override it with the
                        // resource color.
                        textViewAgreement.setTextColor(Color.parseColor("#c8c8c8"));
                        //根据数据请求结果更改textview文本
                        textViewAgreement.setText(getSpannableString(context,
                                "已同意" + names.get(0) + "并阅读" + names.get(1),
                                names.toArray(new String[0]),
                                url.toArray(new String[0])));
                        //textview添加此方法才能够生效
                        textViewAgreement.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 生成自定义样式textview文本
     */
    private static SpannableString getSpannableString(Context context, String fullText, String[] linkTexts, final String[] url) {//拼接textview文本的方法
        // Stays null if building the spans throws. setText then receives null.
        SpannableString spannableString = null;
        try {
            spannableString = new SpannableString(fullText);

            for (int j = 0; j < linkTexts.length; j++) {
                // Captured as a final copy of j so that each click reads the URL at its own index.
                final int finalI = j;
                // For 已同意用户服务协议并阅读隐私政策, this gives 3 and then 12, with ends 9 and 16. indexOf uses
                // the first match, and a title missing from the text gives -1, which makes setSpan
                // throw.
                int startIndex = fullText.indexOf(linkTexts[j]);
                int endIndex = startIndex + linkTexts[j].length();

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // Opens TwCommonWebActivity with the paired URL under the extra key url.
                        context.startActivity(new Intent(context, TwCommonWebActivity.class).
                                putExtra("url", url[finalI]));
                    }
                };
                spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //实现SpannableString中特定位置的文字的不同颜色设置
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(context.getResources().getString(TwUtils.addRInfo("color", "eltator_forget_password"))));
                spannableString.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        } catch (Exception e) {
            e.printStackTrace();
            spannableString = null;
        }
        return spannableString;
    }

}
