/*
 * Dialog that shows a server-issued image captcha, lets the user type it, checks it with the
 * server and passes the Captcha, with the typed code attached, to the registered callback. An
 * image is fetched when the view is created and on every refresh. The captcha field always holds
 * the latest response, so confirm checks against the key of the image on screen.
 * setImgCodeCallBack must be called before a confirm succeeds.
 */
package com.tencent.tmgp.ztxy.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.tmgp.ztxy.R;
import com.tencent.tmgp.ztxy.model.Captcha;
import com.tencent.tmgp.ztxy.util.PostUtil;

public class ImgCodeDiaFra extends DialogFragment {

    private ImageView ivCode;
    private EditText etCode;
    private ImgCodeCallBack imgCodeCallBack;

    public void setImgCodeCallBack(ImgCodeCallBack imgCodeCallBack) {
        this.imgCodeCallBack = imgCodeCallBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dia_code_img, container, false);
        findViewById(view);
        return view;
    }


    /**
     * guanbi dismisses, refresh fetches a new image, and confirm runs the server check.
     */
    private void findViewById(View view) {
        etCode = view.findViewById(R.id.et_code);
        ivCode = view.findViewById(R.id.iv_code);
        view.findViewById(R.id.guanbi).setOnClickListener(view1 -> dismiss());
        view.findViewById(R.id.refresh).setOnClickListener(view1 -> {
            getIvCode();

        });
        view.findViewById(R.id.confirm).setOnClickListener(view1 -> {

            checkCode();
        });
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fetched here rather than in onCreate so ivCode is assigned before the response arrives.
        getIvCode();
        etCode.requestFocus();

    }

    /**
     * Requires a loaded captcha first, then a non-empty input, before any request is posted.
     */
    private void checkCode() {
        if (captcha == null) {
            ToastUtils.showShort("请重新获取图形验证码");
            return;
        }
        if (etCode.getText().toString().isEmpty()) {
            ToastUtils.showShort("请输入图形验证码");
            return;
        }

        PostUtil.Builder(getContext())
                .url("/mobile/?ct=captcha&ac=checkCode")
                .add("format", "0")
                .add("type", "androidMini")
                .add("code", etCode.getText().toString().trim())
                .add("imgKey", captcha.getImgkey())
                .setShowLoading(false)
                .post(response -> {
                    // Dismisses first, then stores the trimmed input on the captcha as its code,
                    // then hands it to the callback; BindPhoneDia reads that code for its SMS
                    // request.
                    dismiss();

                    captcha.setCode(etCode.getText().toString().trim());

                    imgCodeCallBack.sendSuccess(captcha);
                });
    }

    /**
     * Replaced on every fetch, so the key sent in checkCode belongs to the image currently shown.
     */
    private Captcha captcha;

    private void getIvCode() {

        PostUtil.Builder(getContext())
                .url("/mobile/?ct=captcha")
                .add("format", "0")
                .add("type", "androidMini")
                .setShowLoading(false)
                .post(response -> {
                    captcha = new Gson().fromJson(response, Captcha.class);
                    // Strips only the jpg data-URI prefix before Base64 decoding; any other prefix
                    // stays in the string.
                    Bitmap bitmap = base64ToBitmap(captcha.getBase64img().trim().replace("data:image/jpg;base64,", ""));
                    ivCode.setImageBitmap(bitmap);
                });
    }

    private Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // BitmapFactory returns null when the decoded bytes are not an image, and setImageBitmap
        // then clears the view.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Gets the verified Captcha, with both its key and the typed code set.
     */
    public interface ImgCodeCallBack {
        void sendSuccess(@Nullable Captcha captcha);
    }

}
