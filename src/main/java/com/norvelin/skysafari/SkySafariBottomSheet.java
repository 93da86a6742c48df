/*
 * A bottom-sheet dialog with a title, a subtitle, up to two action buttons and a cancel button.
 * Callers chain the setters to store the texts, then call showBottomSheet. The texts are copied
 * into views only in onViewCreated, so setters called after the view exists have no visible
 * effect. Every button reports to the BottomSheetListener and then dismisses the sheet.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SkySafariBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener
{
    /**
     * onSecondActionListener has an empty default, so listeners that use only one action need not
     * implement it.
     */
    public interface BottomSheetListener
    {
        void onFirstActionListener();
        default void onSecondActionListener() {};
        void onCancelActionListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.skysafari_bottom_sheet, container);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // After the style is set, the parent container's background tint and colour are cleared to
        // transparent, so only the inflated layout's own background shows.
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.skySafariTheme);

        ((View)view.getParent()).setBackgroundTintMode(PorterDuff.Mode.CLEAR);
        ((View)view.getParent()).setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        ((View)view.getParent()).setBackgroundColor(Color.TRANSPARENT);

        titleView = view.findViewById( R.id.bottomSheet_title );
        subTitleView = view.findViewById( R.id.bottomSheet_subtitle );
        firstActionView = view.findViewById( R.id.bottomSheet_firstaction );
        secondActionView = view.findViewById( R.id.bottomSheet_secondaction );

        cancelView = view.findViewById( R.id.bottomSheet_cancelaction );

        // A text whose setter was never called is null, and TextView shows null as empty text.
        titleView.setText(titleText);
        subTitleView.setText(subtitleText);
        firstActionView.setText(firstActionText);
        secondActionView.setText(secondActionText);

        firstActionView.setOnClickListener(this);
        secondActionView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // With the second action disabled, its view is set to GONE and takes no layout space,
        // although its text is still assigned.
        if (!secondActionEnable)
        {
            secondActionView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // If the host context implements BottomSheetListener, it replaces whatever listener
        // showBottomSheet stored.
        if (context instanceof BottomSheetListener)
        {
            listener = (BottomSheetListener) context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v)
    {
        // Views are matched by identity. Each branch calls the listener before dismissing, so the
        // listener must be non-null when a button is clicked.
        if (v == firstActionView)
        {
            listener.onFirstActionListener();
            dismiss();
        }
        else if (v == secondActionView)
        {
            listener.onSecondActionListener();
            dismiss();
        }
        else if (v == cancelView)
        {
            listener.onCancelActionListener();
            dismiss();
        }
    }

    public static final String TAG = "SkySafariBottomSheet";
    /**
     * show() only commits a fragment transaction, so the listener assigned right after it is in
     * place before any button can be clicked. SkySafariActivity.currentInstance must be non-null.
     */
    public SkySafariBottomSheet showBottomSheet(BottomSheetListener listener, String tag)
    {
        show(SkySafariActivity.currentInstance.getSupportFragmentManager(), tag);
        this.listener = listener;
        return this;
    }

    public SkySafariBottomSheet setTitleText(String titleText)
    {
        this.titleText = titleText;
        return this;
    }

    public SkySafariBottomSheet setSubtitleText(String subtitletext)
    {
        this.subtitleText = subtitletext;
        return this;
    }

    public SkySafariBottomSheet setFirstActionText(String firstActionText)
    {
        this.firstActionText = firstActionText;
        return this;
    }

    public SkySafariBottomSheet setSecondActionText(String secondActionText)
    {
        this.secondActionText = secondActionText;
        return this;
    }

    /**
     * Must be called before the view is created. Passing false hides the second action button.
     */
    public SkySafariBottomSheet isSecondAction( boolean enable)
    {
        secondActionEnable = enable;
        return this;
    }


    private BottomSheetListener listener;
    private TextView titleView;
    private TextView subTitleView;
    private TextView firstActionView;
    /**
     * Defaults to true, so the second action shows unless isSecondAction(false) is called.
     */
    public boolean secondActionEnable = true;
    private TextView secondActionView;
    private TextView cancelView;

    private String titleText;
    private String subtitleText;
    private String firstActionText;
    private String secondActionText;

}
