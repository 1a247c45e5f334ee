/*
 * Builds a confirmation dialog from the dialog_toast layout, with a title, a message and yes/no
 * buttons. The title and message can be given as string resource ids or plain strings. A
 * SpannableStringBuilder message has its URL spans swapped for clickable spans that pass the URL
 * to an OnLinkClick listener. Button labels and the click listener live in fields that the setters
 * fill, so labels must be set before createDialog runs.
 */
package com.nh.tadu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nh.LogManager;

public class ConfirmDialog {

    /**
     * Used for resources, for building the Dialog and, on dismiss, cast to Activity, so it must be
     * an Activity.
     */
    private Context context;
    private ConfirmDialogClickListener clickListener;
    /**
     * A null label leaves the layout's own text; both are read only inside createDialog.
     */
    private String yesText, noText;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    /**
     * Any type other than Integer or String (or SpannableStringBuilder for message), or null, ends
     * up as empty text; listener may be null, in which case link taps only recolour the text.
     */
    public Dialog createDialog(final Object title, final Object message, OnLinkClick listener)   {

        CharSequence messageTxt = "";
        String titleTxt="";

        try {
            Class msgClass = message.getClass();
            // Classes are compared exactly, so a subclass or another spanned type such as
            // SpannableString matches no branch and leaves the empty default.
            if(msgClass == Integer.class)
                messageTxt = context.getString((int)message);
            else if(msgClass == String.class)
                messageTxt = (String)message;
            else if (msgClass == SpannableStringBuilder.class) {
                // The caller's own builder is changed in place and then shown.
                SpannableStringBuilder spanStringBuilder = (SpannableStringBuilder) message;
                URLSpan[] urls = spanStringBuilder.getSpans(0, spanStringBuilder.length(), URLSpan.class);
                // replace the plain URL spans with clickable ones that report to the listener
                for (URLSpan span: urls) {
                    LogManager.i("Url: ", span.getURL() + "/" + spanStringBuilder.getSpanStart(span) + "/" + spanStringBuilder.getSpanEnd(span));
                    // Start, end and flags are read before removeSpan because a removed span no
                    // longer has a position in the builder.
                    int start = spanStringBuilder.getSpanStart(span);
                    int end = spanStringBuilder.getSpanEnd(span);
                    int flags = spanStringBuilder.getSpanFlags(span);
                    spanStringBuilder.removeSpan(span);
                    spanStringBuilder.setSpan(new LinkSpan(span.getURL(), listener), start, end, flags);
                }
                messageTxt = spanStringBuilder;
            }
        }catch (Exception e)
        {
            // A null message throws on getClass and lands here.
            messageTxt = "";
        }

        try {
            Class titleClass = title.getClass();
            if(titleClass == Integer.class)
                titleTxt = context.getString((int)title);
            else if(titleClass == String.class)
                titleTxt = (String)title;
        }catch (Exception e)
        {
            titleTxt = "";
        }

        final Dialog dialog = new Dialog(this.context );
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setting custom layout to dialog
        dialog.setContentView(R.layout.dialog_toast);
        // An outside touch closes the dialog without calling onOkClick or onCancelClick.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogGrowCenter;
        // The cast to Activity runs on every dismissal, whichever way the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                adjustWindow(((Activity)context).getWindow());
            }
        });
        adjustWindow(dialog.getWindow());

        TextView yesButton = dialog.findViewById(R.id.tv_dialog_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is told; clickListener is read at
                // click time, so setOnclickListener still takes effect after createDialog.
                dialog.dismiss();
                if(clickListener != null)
                    clickListener.onOkClick();
            }
        });
        TextView noButton = dialog.findViewById(R.id.tv_dialog_no);
        if(noText != null) noButton.setText(noText);
        if(yesText != null) yesButton.setText(yesText);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(clickListener != null)
                    clickListener.onCancelClick();
            }
        });


        TextView tvMessage = dialog.findViewById(R.id.toast_message);
        TextView tvTitle = dialog.findViewById(R.id.toast_title);

        tvTitle.setText(titleTxt);
        tvTitle.setPadding(20, 0,0,0);

        // LinkMovementMethod routes touches to ClickableSpan instances, which LinkSpan.onClick
        // needs in order to fire.
        tvMessage.setLinksClickable(true);
        tvMessage.setText(messageTxt);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        return dialog;

    }

    public void setNoText(String noText) {
        this.noText = noText;
    }

    public void setOnclickListener(ConfirmDialogClickListener listener)
    {
        clickListener = listener;
    }

    public void setYesText(String yesText) {
        this.yesText = yesText;
    }

    private void adjustWindow(Window window)
    {
    }

        public interface ConfirmDialogClickListener
    {
        void onOkClick();
        void onCancelClick();
    }

    public interface OnLinkClick {
        void onLinkClick(String code);
    }

    /**
     * Non-static so onClick can reach the outer context's resources.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;
        OnLinkClick listener;
        public LinkSpan(String url,OnLinkClick listener) {
            this.listener = listener;
            this.url = url;
            if (url.contains("mailto")) {
            } else if (url.contains("tel")) {

            } else {

            }
        }
        @Override
        public void onClick(View widget) {
            ((TextView)widget).setTextColor(context.getResources().getColor(R.color.darker_violet));
            if(listener != null)
                listener.onLinkClick(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the link colour set by super but drops the underline.
            ds.setUnderlineText(false);
        }
    }

}
