/*
 * Builds one ShareSDK ShareParams from a ShareModel and shares it through the matching platform
 * when a target button is pressed. initShareParams must run before a button is tapped, because the
 * click uses whatever shareParams holds at that moment. The same holds for the listener set by
 * setPlatformActionListener.
 */
package com.quaneno.watchapp.Utils.widget.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quaneno.watchapp.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Offers the share targets; a choice shares the ShareModel given to initShareParams through
 * ShareSDK's platform of that name, reports the result to the PlatformActionListener and hands
 * the platform's name to the event listener.
 */
public class ShareDialog extends Dialog {

    public interface ICustomDialogEventListener {
        void customDialogEvent(String id);
    }

    // ShareSDK's share types (Platform.SHARE_TEXT, Platform.SHARE_IMAGE).
    private static final int SHARE_TEXT = 1;
    private static final int SHARE_IMAGE = 2;

    // Button ids and the ShareSDK platform names they stand for.
    private static final int[] TARGETS = {R.id.dialog_share_wechat, R.id.dialog_share_moments,
            R.id.dialog_share_qq, R.id.dialog_share_qzone, R.id.dialog_share_weibo};
    /**
     * Parallel to TARGETS: index i pairs a button with a platform name, so both arrays must keep
     * the same length and order.
     */
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo"};

    private ICustomDialogEventListener listener;
    private PlatformActionListener platformActionListener;
    private Platform.ShareParams shareParams;

    public ShareDialog(Context context, ICustomDialogEventListener listener, int theme) {
        super(context, theme);
        this.listener = listener;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public void initShareParams(ShareModel model) {
        shareParams = new Platform.ShareParams();
        shareParams.setText(model.getText());
        shareParams.setTitle(model.getTitle());
        String image = model.getImageFilepath();
        // No image means a text-only share; otherwise the image type is used, with either a URL or
        // a local path.
        if (image == null || image.equals("")) {
            shareParams.setShareType(SHARE_TEXT);
        } else {
            // Only the prefix is tested, so https addresses also count as URLs; anything else is
            // treated as a file path.
            if (image.startsWith("http")) {
                shareParams.setImageUrl(image);
            } else {
                shareParams.setImagePath(image);
            }
            shareParams.setShareType(SHARE_IMAGE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        for (int i = 0; i < TARGETS.length; i++) {
            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop index.
            final String name = PLATFORMS[i];
            findViewById(TARGETS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    Platform platform = ShareSDK.getPlatform(name);
                    platform.setPlatformActionListener(platformActionListener);
                    platform.share(shareParams);
                    // Hands the listener the name the platform reports, once share() has returned.
                    listener.customDialogEvent(platform.getName());
                }
            });
        }
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
