/*
 * Turns one picture-of-the-day record held in a Parse object into UI: it fills a Tonight list row,
 * opens web pages for the picture, its author, the archive and the site's home, and can overlay
 * the picture on the sky chart. setRowViewFromObject is the entry point. It downloads the image
 * once with Glide and stores it in the bitmap field, which displayPictureOfTheDayInChartView later
 * hands to the chart. Taps on the row go through canDisplayPictureOfTheDayInChartView, which
 * decides between opening the web page directly and showing PictureOfTheDayChoiceMenu. Every web
 * link passes through URLByAppendingSimCurRefCode, and openURL shows it in a WebViewFragment.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.parse.ParseObject;

/*
* Helper class for the AstroBin picture of the day delivered as a Parse object.
*
* It fills the picture of the day row of the Tonight list, opens the related AstroBin pages
* and can draw the picture in the sky chart.
* */

public class PictureOfTheDay {
    /**
     * Field names read from the Parse object. RA, DEC, PIXSCALE and ORIENTATION are read as
     * strings and parsed to doubles, while W and H are read with getDouble. The rest are shown as
     * text or used to build links.
     */
    public static final String
        KEY_USER = "user",
        KEY_TITLE = "title",
        KEY_REAL_NAME = "real_name",
        KEY_RA = "ra",
        KEY_RADIUS = "radius",
        KEY_PIXSCALE = "pixscale",
        KEY_ORIENTATION = "orientation",
        KEY_LICENSE_NAME = "license_name",
        KEY_IMAGE_OF_DAY_DATE = "image_of_day_date",
        KEY_HASH = "hash",
        KEY_H = "h",
        KEY_DEC = "dec",
        KEY_DESCRIPTION = "description",
        KEY_CDN_URL_REGULAR = "cdn_url_regular",
        KEY_W = "w";

    /**
     * The user root is derived from the site root, so the two always share the same prefix.
     */
    public static final String
            ASTROBIN_ROOT_PATH = "https://www.astrobin.com/",
            ASTROBIN_USER_ROOT_PATH = ASTROBIN_ROOT_PATH + "users/",
            //Referrer code appended to the AstroBin links
            ASTROBIN_SIMCUR_REFERRER_CODE = "SIMCUR";

    /**
     * May be null. Every method that reads it checks first, and then does nothing or returns
     * false.
     */
    private ParseObject pictureOfTheDayParseObj;
    /**
     * Null until the Glide load finishes. It is set only in the load callback and reused by later
     * row bindings and by the chart overlay.
     */
    Bitmap bitmap;
    /**
     * Kept so the choice menu can show this fragment's bottom sheet when premium features are not
     * available.
     */
    private TonightAtAGlanceFragment tonightAtAGlanceFragment;

    /**
     * Stores both references without checks. With a null record only the home and archive links
     * still do anything.
     */
    public PictureOfTheDay(ParseObject pictureOfTheDayParseObj, TonightAtAGlanceFragment tonightAtAGlanceFragment){
        this.tonightAtAGlanceFragment = tonightAtAGlanceFragment;
        this.pictureOfTheDayParseObj = pictureOfTheDayParseObj;
    }

    /**
     * Adds the query parameter r with the referrer code through Uri.Builder. A URL with no query
     * gains ?r= and the code, and one that already has a query gains &r= and the code. A null URL
     * yields null, which openURL then ignores.
     */
    public String URLByAppendingSimCurRefCode(String url){
        if (url != null){
            return Uri.parse(url).buildUpon()
                    //Appending referrer param to the link
                    .appendQueryParameter("r", ASTROBIN_SIMCUR_REFERRER_CODE)
                    .build()
                    .toString();
        }
        return null;
    }

    void showPictureOfTheDayPage() {
        if (pictureOfTheDayParseObj != null) {
            String hash = pictureOfTheDayParseObj.getString(KEY_HASH);
            if (hash != null) {
                // The referrer is added to the root before the hash is appended, but Uri.Builder
                // keeps the query after the path. A hash of abc123 therefore gives the root, then
                // abc123, then ?r= and the code. appendEncodedPath inserts the hash as it is,
                // without percent-encoding.
                openURL(Uri.parse(URLByAppendingSimCurRefCode(ASTROBIN_ROOT_PATH)).buildUpon().appendEncodedPath(hash).build().toString());
            }
        }
    }

    void openAstroBinHomepage() {
        openURL(URLByAppendingSimCurRefCode(ASTROBIN_ROOT_PATH));
    }

    void openPictureOfTheDayAllPage() {
        openURL(URLByAppendingSimCurRefCode(ASTROBIN_ROOT_PATH + "iotd/archive/"));
    }

    void openPictureOfTheDayAuthorsPage() {
        if (pictureOfTheDayParseObj != null) {
            String user = pictureOfTheDayParseObj.getString(KEY_USER);
            if (user != null) {
                // Built the same way as the picture page: the user root, then the user value as an
                // unencoded path segment, then the referrer query.
                openURL(Uri.parse(URLByAppendingSimCurRefCode(ASTROBIN_USER_ROOT_PATH)).buildUpon().appendEncodedPath(user).build().toString());
            }
        }
    }

    /**
     * Pushes a new WebViewFragment showing the URL into the main content container. A null URL is
     * skipped silently.
     */
    void openURL(String url) {
        if (url != null) {
            WebViewFragment fragment = new WebViewFragment();
            fragment.url = url;
            CommonFragment.addFragment(fragment, R.id.mainContentView);
        }
    }

    /**
     * columnWidth is the requested width of the downloaded bitmap, and its height comes from a
     * dimension resource. If the record or the container view is missing, nothing is changed and
     * the container keeps its previous visibility.
     */
    void setRowViewFromObject(View pictureOfTheDayRowView, int columnWidth) {
        View pictureOfTheDayRowContainer = pictureOfTheDayRowView.findViewById(R.id.tonightListRow_picture_of_the_day_container);
        // The picture view and progress indicator are used below without a null check, so the row
        // layout must contain both.
        if (pictureOfTheDayParseObj != null && pictureOfTheDayRowContainer != null) {
            View progressIndicatorView = pictureOfTheDayRowContainer.findViewById(R.id.tonightListRow_picture_of_the_day_progressIndicator);
            SSImageView pictureView = (SSImageView) pictureOfTheDayRowContainer.findViewById(R.id.tonightListRow_picture_of_the_day_img);

            //Common click listener for most views
            View.OnClickListener pictureOfTheDayClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only records that pass the chart checks get the menu. Others open the
                    // picture's own page straight away.
                    if(canDisplayPictureOfTheDayInChartView()){
                        //Show a menu of options when picture of the day can also be displayed in the chart
                        PictureOfTheDayChoiceMenu menu = new PictureOfTheDayChoiceMenu();
                        menu.setPictureOfTheDay(PictureOfTheDay.this);
                        menu.show(SkySafariActivity.currentInstance.getSupportFragmentManager(), "EquipmentSettingsSelectionMenu");
                    }
                    else{
                        //Open the AstroBin page when user cannot show in chart
                        showPictureOfTheDayPage();
                    }
                }
            };
            // On a rebind after the first download the cached bitmap is reused, so Glide is not
            // called again for this record.
            if (bitmap != null) {
                //We already loaded the picture of the day, just put in the view
                pictureView.setImageBitmap(bitmap);
                pictureView.setVisibility(View.VISIBLE);
                pictureView.setOnClickListener(pictureOfTheDayClickListener);
                progressIndicatorView.setVisibility(View.GONE);
            } else {
                //We don't have the picture of the day locally, download it using Glide
                progressIndicatorView.setVisibility(View.VISIBLE);
                // The picture stays hidden behind the progress indicator until the load callback
                // swaps them. If the record has no regular URL, that state is left as is.
                pictureView.setVisibility(View.GONE);
                Resources resources = SkySafariActivity.currentInstance.getResources();
                int maxPictureHeight = (int) resources.getDimension(R.dimen.astrobin_pod_height);
                String regularPictureURL = pictureOfTheDayParseObj.getString(KEY_CDN_URL_REGULAR);
                //The download is asynchronous; the target updates the views once the bitmap is ready
                if (regularPictureURL != null) {
                    // The request is tied to the activity and centre-cropped to columnWidth by
                    // maxPictureHeight. The cached bitmap therefore has the row's size rather than
                    // the source size.
                    Glide.with(SkySafariActivity.currentInstance)
                            .asBitmap()
                            .load(regularPictureURL)
                            .centerCrop()
                            .into(new CustomTarget<Bitmap>(columnWidth, maxPictureHeight) {
                                @Override
                                public void onResourceReady(@NonNull Bitmap referenceBitmap, @Nullable Transition<? super Bitmap> transition) {
                                    // Stores the result in the shared field for later bindings and
                                    // the chart overlay. The listener is attached only here, so
                                    // taps on the picture do nothing while it is loading.
                                    bitmap = referenceBitmap;
                                    pictureView.setImageBitmap(referenceBitmap);
                                    pictureView.setVisibility(View.VISIBLE);
                                    progressIndicatorView.setVisibility(View.GONE);
                                    pictureView.setOnClickListener(pictureOfTheDayClickListener);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    // Nothing to release when the load is cleared
                                }
                            });
                }

            }
            // Title, description and date share the picture's tap behaviour, while the author and
            // logo views get their own listeners below.
            String title = pictureOfTheDayParseObj.getString(KEY_TITLE);
            {
                SSTextView titleView = (SSTextView) pictureOfTheDayRowContainer.findViewById(R.id.tonightListRow_picture_of_the_day_title);
                if (title != null && titleView != null) {
                    titleView.setText(title);
                    titleView.setOnClickListener(pictureOfTheDayClickListener);
                }
            }

            {
                String license = pictureOfTheDayParseObj.getString(KEY_LICENSE_NAME);
                {
                    SSImageView copyrightButton = (SSImageView) pictureOfTheDayRowContainer.findViewById(R.id.tonightListRow_picture_of_the_day_copyright);
                    if (license != null && copyrightButton != null) {
                        int ccImageID;
                        // Maps the exact license name to a matching Creative Commons badge. Any
                        // other value, including one that differs only in case, falls back to the
                        // drawable c.
                        if (license.equals("ATTRIBUTION_NON_COMMERCIAL_SHARE_ALIKE"))
                            ccImageID = R.drawable.cc_by_nc_sa;
                        else if (license.equals("ATTRIBUTION_NON_COMMERCIAL"))
                            ccImageID = R.drawable.cc_by_nc;
                        else if (license.equals("ATTRIBUTION_NON_COMMERCIAL_NO_DERIVS"))
                            ccImageID = R.drawable.cc_by_nc_nd;
                        else if (license.equals("ATTRIBUTION"))
                            ccImageID = R.drawable.cc_by;
                        else if (license.equals("ATTRIBUTION_SHARE_ALIKE"))
                            ccImageID = R.drawable.cc_by_sa;
                        else if (license.equals("ATTRIBUTION_NO_DERIVS"))
                            ccImageID = R.drawable.cc_by_nd;
                        else
                            ccImageID = R.drawable.c;

                        // Resolves the drawable through the row view's own context.
                        Drawable ccImage = AppCompatResources.getDrawable(pictureOfTheDayRowView.getContext(), ccImageID);
                        copyrightButton.setImageDrawable(ccImage);
                    }
                }
            }

            {
                String description = pictureOfTheDayParseObj.getString(KEY_DESCRIPTION);
                SSTextView descriptionView = (SSTextView) pictureOfTheDayRowContainer.findViewById(R.id.tonightListRow_picture_of_the_day_description);
                if (description != null && descriptionView != null) {
                    descriptionView.setText(description);
                    descriptionView.setOnClickListener(pictureOfTheDayClickListener);
                }
            }

            {
                // Falls back to the user name when no real name is set. Tapping the name always
                // opens the user page built from KEY_USER, not from the text shown.
                String authorName = pictureOfTheDayParseObj.getString(KEY_REAL_NAME);
                if (authorName == null)
                    authorName = pictureOfTheDayParseObj.getString(KEY_USER);
                SSTextView authorNameView = (SSTextView) pictureOfTheDayRowContainer.findViewById(R.id.tonightListRow_picture_of_the_day_author);
                if (authorName != null && authorNameView != null) {
                    authorNameView.setText(authorName);
                    authorNameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPictureOfTheDayAuthorsPage();
                        }
                    });
                }
            }

            {
                // The date string is shown exactly as stored, with no parsing or formatting.
                String date = pictureOfTheDayParseObj.getString(KEY_IMAGE_OF_DAY_DATE);
                SSTextView dateView = (SSTextView) pictureOfTheDayRowContainer.findViewById(R.id.tonightListRow_picture_of_the_day_date);
                if (date != null && dateView != null) {
                    dateView.setText(date);
                    dateView.setOnClickListener(pictureOfTheDayClickListener);
                }
            }

            {
                // The logo opens the site's home page rather than this picture.
                View astroBinLogoView = pictureOfTheDayRowContainer.findViewById(R.id.tonightListRow_picture_of_the_day_astrobin_logo);
                if (astroBinLogoView != null) {
                    astroBinLogoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAstroBinHomepage();
                        }
                    });
                }
            }

            // Made visible only at the end, after every available field has been filled.
            pictureOfTheDayRowContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when RA, DEC, pixel scale and orientation all parse as numbers, RA, DEC
     * and orientation are nonzero, and width, height and scale are positive. For example, RA
     * "83.8", DEC "-5.4", w 4000, h 3000, pixscale "1.5" and orientation "92" pass, while an
     * orientation of "0" fails.
     */
    boolean canDisplayPictureOfTheDayInChartView() {
        try {
            if (pictureOfTheDayParseObj == null)
                return false;

            if (Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_RA)) == 0.0)
                return false;//ra=0
            if (Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_DEC)) == 0.0)
                return false;//dec=0
            // Written as not-greater-than-zero so that NaN and negative values fail as well as
            // zero.
            if (!(pictureOfTheDayParseObj.getDouble(KEY_W) > 0.0))
                return false;//dimension=0
            if (!(pictureOfTheDayParseObj.getDouble(KEY_H) > 0.0))
                return false;//dimension=0
            if (!(Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_PIXSCALE)) > 0.0))
                return false;//p_scale=0
            if (Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_ORIENTATION)) == 0.0)
                return false;//orientation=0

            return true;
        }catch(NullPointerException | NumberFormatException e){
            return false;
        }
    }

    /**
     * Repeats the checks, so it does nothing for records that cannot be placed, then rereads and
     * parses the same fields. The bitmap passed to the chart is whatever the row download has
     * stored so far.
     */
    void displayPictureOfTheDayInChartView() {
        if (canDisplayPictureOfTheDayInChartView()) {
            double pictureRAInDegrees = Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_RA));
            double pictureDecInDegrees = Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_DEC));
            double pictureWidthInPixel = pictureOfTheDayParseObj.getDouble(KEY_W);
            double pictureHeightInPixel = pictureOfTheDayParseObj.getDouble(KEY_H);
            double pictureScaleInArcsecPerPixel = Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_PIXSCALE));
            //206264.806... is the number of arcseconds in a radian
            double pictureWidthInRadians = pictureWidthInPixel * pictureScaleInArcsecPerPixel / 206264.80624709636;
            // Pixels times arcseconds per pixel gives the angular size. For example, 4000 px at
            // 1.5 arcsec per pixel is 6000 arcsec, about 0.0291 rad or 1.67 degrees.
            double pictureHeightInRadians = pictureHeightInPixel * pictureScaleInArcsecPerPixel / 206264.80624709636;
            double pictureOrientationRotationAngleInDegrees = Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_ORIENTATION));
            // The chart call takes radians, so orientation, RA and Dec are converted from degrees
            // with AstroLib.
            double pictureOrientationRotationAngleInRadians = AstroLib.DEG_TO_RAD(pictureOrientationRotationAngleInDegrees);
            double pictureRAInRadians = AstroLib.DEG_TO_RAD(pictureRAInDegrees);
            double pictureDecInRadians = AstroLib.DEG_TO_RAD(pictureDecInDegrees);

            //Put the image in the chartview
            SkySafariActivity.currentInstance.drawImageInSkyChart(bitmap, pictureWidthInRadians,pictureHeightInRadians, pictureOrientationRotationAngleInRadians, pictureRAInRadians, pictureDecInRadians);
            //Navigate the chart to display the image
            SkyChart.setFieldAngle(pictureWidthInRadians * 1.5);
            // The field angle just set is 1.5 times the picture width, about 0.0436 rad in the
            // example above. The chart is then centred on the picture's RA and Dec, and
            // centerCoordsChanged tells the activity that the centre moved.
            SkyChart.setChartCenter(0, pictureRAInRadians, pictureDecInRadians);
            SkySafariActivity.currentInstance.centerCoordsChanged();
            //Check if the chart center is below horizon
            MutableDouble az = new MutableDouble();
            MutableDouble alt = new MutableDouble();
            // Converts the picture centre into the az and alt outputs so that its altitude can be
            // tested.
            SkyChart.convertCoordinates(0, 2, pictureRAInRadians, pictureDecInRadians, az, alt);
            // The alert and the style change happen only when the picture is below the horizon and
            // the current horizon style is above 1. The style is then lowered to 1.
            if(alt.value < 0 && SkyChart.getHorizonStyle() > 1) {
                //Warn the user and change the horizon style if the image is below horizon
                Utility.showAlert(SkySafariActivity.currentInstance,
                        SkySafariActivity.currentInstance.getString(R.string.tonight_picture_of_the_day_belowhorizon_title),
                        SkySafariActivity.currentInstance.getString(R.string.tonight_picture_of_the_day_belowhorizon_msg),
                        null);
                SkyChart.setHorizonStyle(1);
            }

            //Pop the current fragment
            CommonFragment.popFragment();
        }
    }

    /**
     * Shown from the row when the picture can go on the chart. setPictureOfTheDay must be called
     * before it is shown, since both actions go through that reference.
     */
    public static class PictureOfTheDayChoiceMenu extends SSBottomSheetDialogFragment implements
            View.OnClickListener {
        public static final String TAG = "PictureOfTheDayChoiceMenu";

        PictureOfTheDay pictureOfTheDay;
        void setPictureOfTheDay(PictureOfTheDay pictureOfTheDay){
            this.pictureOfTheDay = pictureOfTheDay;
        }

        /**
         * Routes a tapped item by its view id. Display in chart needs premium access; without it
         * the owning fragment's bottom sheet is shown and the chart is not touched. Any other id
         * does nothing.
         */
        void handleMenuItem(int idOfMenuItem) {
            if(idOfMenuItem == R.id.pictureOfTheDayActionsMenuOpenAtAstrobin) {
                pictureOfTheDay.showPictureOfTheDayPage();
            }
            else if(idOfMenuItem == R.id.pictureOfTheDayActionsMenuDisplayInChart) {
                // isPremium is checked again at tap time, not only when the label was built.
                if(!SkySafariActivity.isPremium()){
                    pictureOfTheDay.tonightAtAGlanceFragment.showBottomSheet();
                }
                else {
                    pictureOfTheDay.displayPictureOfTheDayInChartView();
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The inflated layout must contain the open item, because onViewCreated uses it
            // without a null check.
            return inflater.inflate(R.layout.picture_of_the_day_actions, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            View openAtAstrobinMenuItem = view.findViewById(R.id.pictureOfTheDayActionsMenuOpenAtAstrobin);
            openAtAstrobinMenuItem.setOnClickListener(this);

            SSButton displayInChartMenuItem = (SSButton)view.findViewById(R.id.pictureOfTheDayActionsMenuDisplayInChart);
            if(displayInChartMenuItem != null){
                displayInChartMenuItem.setOnClickListener(this);
                String displayInChartMenuItemText = SkySafariActivity.currentInstance.getResources().getString(R.string.tonight_picture_of_the_day_actions_displayInChart);
                // For non-premium users the plain label is passed as the argument of the premium
                // suffix format string, and the result becomes the label.
                if(!SkySafariActivity.isPremium()){
                    //Append premium suffix if premium features are not granted
                    displayInChartMenuItemText = String.format(SkySafariActivity.currentInstance.getResources().getString(R.string.subscription_premium_suffix), displayInChartMenuItemText);
                }

                displayInChartMenuItem.setText(displayInChartMenuItemText);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //Colorize the dialog
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Applies the app's dialog colouring to the dialog built by the superclass before
            // returning it.
            Utility.colorizeDialog(dialog);
            return dialog;
        }

        @Override
        public void onClick(View view) {
            // Runs the action first, then dismisses the sheet whatever the id was.
            handleMenuItem(view.getId());
            dismiss();
        }
    }
}
