/*
 * Shows the details of one shop. The shop comes either from a Shop parcel in the launching intent
 * or from a network request made with a shop id. onCreate binds every view and sets up the title
 * bar. When an id is present, the fields are filled and click listeners attached only after the
 * response is parsed; otherwise the parcel is rendered at once. initDetailView fills text and
 * hides each section whose data is empty or zero, and onClick routes each tapped view to another
 * screen, a phone call, the favorite toggle, an upload flow or sharing. Settings.uploadDisable
 * gates every upload-related entry.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.beans.FavoriteShopTable;
import com.fenlezo.hui800.components.BaseBottomTitleBar;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Extends UpLoadPictureActivity, whose showLoadPictureDialog method and UPLOAD_PICTURE_* constants
 * are used unqualified in onClick. It also serves as its own click listener for every registered
 * view.
 */
public class ShopDetailActivity extends UpLoadPictureActivity implements View.OnClickListener {
    private RelativeLayout mTelRlayout, mAddressRlayout, mTrafficRlayout, mOtherShopsRlayout;
    private RelativeLayout mFindDiscountInfoRlayout, mNearOtherShopsRlayout;
    private TextView mShopNameTv, mShopAddressTv, mShopTelTv, mRecomDishesTv, mRankTv;
    private TextView mTicketCountTv, mHuoCountTv, mCreditCountTv, mTuanCountTv, mRecommendReasons;
    private TextView mCommentCountTv, mCommentUserNameTv, mCommentCreateTimeTv, mCommentContentTv, mOtherShopsTv;
    /**
     * The one shop every render and click handler reads. It starts as the intent's parcel and is
     * replaced by the first parsed result when an id is fetched.
     */
    private Shop mShop;
    private TextView mCorrectionTv, mShopPraiseTv;
    private TextView mRankHigherTv, mRankLowerTv, mRankHigherValueTv, mRankLowerValueTv;
    private ImageView mFavoritedIv;
    private ImageView mFindDiscountImg;
    private TextView mFindDiscountDescription, mFindDiscountName, mFindDiscountTime;
    private TextView mShopIntroduction;
    private LinearLayout mCommentLlayout, mShopCommentLayout, mFindDiscountLayout, mShopInfo;
    private ImageView mShopIv;

    private BaseTitleBar mTitleBar;
    private BaseBottomTitleBar mBaseBottomTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_shop_detail);

        // When both extras are sent, the id wins: the parcel is still read here, but the fetched
        // shop overwrites it before anything is rendered.
        mShop = getIntent().getParcelableExtra("shop");
        String shopId = getIntent().getStringExtra("shopid");
        mBaseBottomTitleBar = (BaseBottomTitleBar) findViewById(R.id.layer_shop_detail_bottom_title_bar);
        mFindDiscountImg = (ImageView) findViewById(R.id.img_find_discount_photo);
        mShopIv = (ImageView) findViewById(R.id.img_shop_detail_pic);
        mFavoritedIv = (ImageView) findViewById(R.id.img_shop_detail_favorited);
        mShopNameTv = (TextView) findViewById(R.id.tv_shop_detail_name);
        mRecommendReasons = (TextView) findViewById(R.id.tv_shop_detail_recommend_reasons);
        mCorrectionTv = (TextView) findViewById(R.id.img_shop_detail_correction);
        mShopPraiseTv = (TextView) findViewById(R.id.tv_shop_detail_praise);
        mRankTv = (TextView) findViewById(R.id.tv_shop_detail_rank);
        mRankHigherTv = (TextView) findViewById(R.id.tv_shop_detail_higher);
        mRankLowerTv = (TextView) findViewById(R.id.tv_shop_detail_lower);
        mRankHigherValueTv = (TextView) findViewById(R.id.tv_shop_detail_higher_value);
        mRankLowerValueTv = (TextView) findViewById(R.id.tv_shop_detail_lower_value);
        mShopAddressTv = (TextView) findViewById(R.id.tv_shop_detail_address_value);
        mShopTelTv = (TextView) findViewById(R.id.tv_shop_detail_tel_value);
        mRecomDishesTv = (TextView) findViewById(R.id.tv_shop_detail_recom_dishes);
        mTicketCountTv = (TextView) findViewById(R.id.tv_shop_detail_ticket);
        mHuoCountTv = (TextView) findViewById(R.id.tv_shop_detail_huo);
        mCreditCountTv = (TextView) findViewById(R.id.tv_shop_detail_credit);
        mTuanCountTv = (TextView) findViewById(R.id.tv_shop_detail_tuan);
        mCommentCountTv = (TextView) findViewById(R.id.tv_shop_detail_comment_count);
        mCommentUserNameTv = (TextView) findViewById(R.id.tv_shop_detail_user_name);
        mCommentCreateTimeTv = (TextView) findViewById(R.id.tv_shop_detail_comment_date);
        mCommentContentTv = (TextView) findViewById(R.id.tv_shop_detail_comment_content);
        mOtherShopsTv = (TextView) findViewById(R.id.tv_shop_detail_other_shops_count);
        mShopIntroduction = (TextView) findViewById(R.id.tv_shop_introduction_info);
        mFindDiscountDescription = (TextView) findViewById(R.id.tv_find_discount_description);
        mFindDiscountName = (TextView) findViewById(R.id.tv_nick_name);
        mFindDiscountTime = (TextView) findViewById(R.id.tv_find_discount_time);
        mShopInfo = (LinearLayout) findViewById(R.id.llayout_shop_info);
        mAddressRlayout = (RelativeLayout) findViewById(R.id.tv_shop_detail_address);
        mTelRlayout = (RelativeLayout) findViewById(R.id.tv_shop_detail_tel);
        mOtherShopsRlayout = (RelativeLayout) findViewById(R.id.tv_shop_detail_other_shops);
        mNearOtherShopsRlayout = (RelativeLayout) findViewById(R.id.tv_shop_detail_near_shops);
        mTrafficRlayout = (RelativeLayout) findViewById(R.id.tv_shop_detail_traffic);
        mCommentLlayout = (LinearLayout) findViewById(R.id.llayout_shop_detail_comment);
        mShopCommentLayout = (LinearLayout) findViewById(R.id.llayout_shop_comment);
        mFindDiscountLayout = (LinearLayout) findViewById(R.id.find_discount_layout);
        mFindDiscountInfoRlayout = (RelativeLayout) findViewById(R.id.rlayout_find_discount_info);
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_shop_detail_title_bar);
        // Touches only the title bar and needs no shop data, so it runs before either path.
        initView();
        // On the fetch path, the detail views stay unfilled and no listeners are attached until a
        // response holding at least one shop arrives.
        if (shopId != null) {
            loadDetail(shopId);
        } else {
            initDetailView();
            registerListener();
        }

    }

    /**
     * Builds the detail GET URL for the id, logs it, and submits an "http.get" request whose
     * consumer handles the result.
     */
    private void loadDetail(String shopid) {
        LogUtil.d(ParamBuilder.parseGetUrl(ParamBuilder.getShopDetailUrl(shopid), null));
        DataRequest.create("http.get")
                .setParams(ParamBuilder.parseGetUrl(ParamBuilder.getShopDetailUrl(shopid), null))
                .setConsumer(new IConsumer<String>() {
                    @Override
                    public void onDataResponse(String data) {
                        // Only the first parsed shop is used. A null or empty list leaves the
                        // screen as onCreate left it, with no listeners, no message and no retry.
                        ArrayList<Shop> list = ModelParser.parseAsJSONObject(data, ModelParser.PARSE_SHOPS);
                        if (list != null && list.size() > 0) {
                            mShop = list.get(0);
                            initDetailView();
                            registerListener();
                        }
                    }

                    @Override
                    public void onDataError(String message, Throwable throwable) {
                        // A failed request only shows a network-error toast, so the screen keeps
                        // its unfilled state.
                        Hui800Utils.showToast(ShopDetailActivity.this, R.string.label_net_error);
                    }
                })
                .submit();
    }

    /**
     * Sets a fixed title and a back icon, and hides the right-hand divider and image, since this
     * screen has no right-side action.
     */
    private void initView() {
        mTitleBar.setTitleName("商户详情");
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.hiddleRightDivider();
        mTitleBar.hiddeRightImg();
    }

    /**
     * Requires mShop to be non-null. It renders the praise block and favorite icon first, then
     * fills or hides each section independently based on its own field.
     */
    private void initDetailView() {
        showPraise();
        checkFavorited();
        mShopNameTv.setText(mShop.name);
        // An empty or null address or phone number falls back to the shared no_info_data string
        // after the label.
        mShopAddressTv.setText("地址: " + (TextUtils.isEmpty(mShop.address) ? getResources().getString(R.string.no_info_data) : mShop.address));
        mShopTelTv.setText("电话: " + (TextUtils.isEmpty(mShop.tel) ? getResources().getString(R.string.no_info_data) : mShop.tel));
        // The recommended-dishes row appears only for top category code 20000000; for that code an
        // empty favoriteCase shows a placeholder instead of hiding the row.
        if (!"20000000".equals(mShop.topCategoryCode))
            findViewById(R.id.llayout_recom_dishes).setVisibility(View.GONE);
        else
            mRecomDishesTv.setText(TextUtils.isEmpty(mShop.favoriteCase) ? "暂无推荐菜" : mShop.favoriteCase);
        // With comments, one comment's author, date and content are shown beside the total. With
        // none, the comment body is hidden and the count line becomes a placeholder.
        if (mShop.totalComments > 0) {
            mCommentCountTv.setText("(共" + mShop.totalComments + "条评价)");
            mCommentUserNameTv.setText("来自:" + mShop.commenUserName);
            mCommentCreateTimeTv.setText(Hui800Utils.splitDate(mShop.commenCreateTime));
            mCommentContentTv.setText(mShop.commenContent);
        } else {
            mShopCommentLayout.setVisibility(View.GONE);
            mCommentCountTv.setText("暂无评论");
        }

        // INVISIBLE rather than GONE, so the reasons line still takes up its space in the layout
        // when empty.
        if (TextUtils.isEmpty(mShop.recommendReasons))
            mRecommendReasons.setVisibility(View.INVISIBLE);
        else
            mRecommendReasons.setText(mShop.recommendReasons);

        // A rank of zero or less leaves the rank text as the layout set it.
        if (mShop.topRankingRank > 0) {
            mRankTv.setText(mShop.topRankingArea + mShop.topRankingCategory + "类排名第" + mShop.topRankingRank);
        }
        // The container is shown if any of the four counts is positive, and each row inside is
        // hidden on its own. For example, quan=2 with the others at 0 shows the section with only
        // the coupon row, reading "支持2张优惠券使用".
        if (mShop.quan > 0 || mShop.huo > 0 || mShop.xin > 0 || mShop.tuan > 0)
            findViewById(R.id.llayer_shop_list_activity).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.llayer_shop_list_activity).setVisibility(View.GONE);
        if (mShop.quan > 0)
            mTicketCountTv.setText("支持" + mShop.quan + "张优惠券使用");
        else
            mTicketCountTv.setVisibility(View.GONE);
        if (mShop.huo > 0)
            mHuoCountTv.setText("共" + mShop.huo + "条优惠活动信息");
        else
            mHuoCountTv.setVisibility(View.GONE);
        if (mShop.xin > 0)
            mCreditCountTv.setText("支持" + mShop.xin + "条信用卡优惠");
        else
            mCreditCountTv.setVisibility(View.GONE);
        if (mShop.tuan > 0)
            mTuanCountTv.setText("共有" + mShop.tuan + "条团购信息");
        else
            mTuanCountTv.setVisibility(View.GONE);
        // The found-discount block shows only when uploads are enabled and the shop has a
        // discountTime. Both conditions must hold, because later code calls substring on that
        // field.
        if (Settings.uploadDisable || TextUtils.isEmpty(mShop.discountTime)) {
            mFindDiscountLayout.setVisibility(View.GONE);
        } else {
            mFindDiscountLayout.setVisibility(View.VISIBLE);
            mFindDiscountDescription.setText("" + mShop.discountDescription);
            mFindDiscountName.setText("来自:" + mShop.discountNickname);
            // Only the first 10 characters of discountTime (the date) are shown.
            mFindDiscountTime.setText(mShop.discountTime.substring(0, Math.min(10, mShop.discountTime.length())));
            // The placeholder is set first and stays if the image URL is empty or the pool returns
            // a null drawable.
            mFindDiscountImg.setImageResource(R.drawable.img_default_m);
            // A new ImagePool is made on every call; the callback only swaps the image in when a
            // drawable arrives.
            ImagePool mImagePool = new ImagePool();
            if (!TextUtils.isEmpty(mShop.discountSmallImg))
                mImagePool.requestImage(mShop.discountSmallImg, new ImagePool.ICallback() {
                    @Override
                    public void onImageResponse(Drawable drawable) {
                        if (drawable != null) {
                            mFindDiscountImg.setImageDrawable(drawable);
                        }
                    }
                });
        }
        // The branches row is shown only when the shop has at least one branch; its text is fixed
        // rather than the count.
        if (mShop.totalBranches > 0)
            mOtherShopsTv.setText("附近有优惠的分店");
        else
            mOtherShopsRlayout.setVisibility(View.GONE);
        // Visibility is set explicitly in both branches, so the result does not depend on the
        // layout default.
        if (TextUtils.isEmpty(mShop.shopDescription))
            mShopInfo.setVisibility(View.GONE);
        else {
            mShopInfo.setVisibility(View.VISIBLE);
            mShopIntroduction.setText(mShop.shopDescription);
        }
    }

    /**
     * Hides the whole praise block when the converted praise is empty. Otherwise it fills the
     * praise value and two comparison rows, each with its own area, category and offset. Color and
     * icon change in only three cases: a negative first offset, a positive second offset, or an
     * empty converted offset, which shows "持平" in black with no icon. Any other value keeps the
     * layout's own styling.
     */
    private void showPraise() {
        if (TextUtils.isEmpty(Hui800Utils.conversionPercen(mShop.praise)))
            findViewById(R.id.llayout_parise).setVisibility(View.GONE);
        else {
            mShopPraiseTv.setText(Hui800Utils.conversionPercen(mShop.praise));
            mRankHigherValueTv.setText(Hui800Utils.conversionPercen(mShop.rankInfoOffset));
            mRankLowerValueTv.setText(Hui800Utils.conversionPercen(mShop.rankInfoOffset1));
            mRankHigherTv.setText("对比" + mShop.rankInfoArea + mShop.rankInfoCategory + "类");
            mRankLowerTv.setText("对比" + mShop.rankInfoArea1 + mShop.rankInfoCategory1 + "类");
            if (!TextUtils.isEmpty(Hui800Utils.conversionPercen(mShop.rankInfoOffset))) {
                // The raw offset string, not the converted text, is parsed to decide the sign. For
                // example, "-0.05" parses below zero, which turns the first value sky blue with
                // the lower icon.
                if (Double.parseDouble(mShop.rankInfoOffset) < 0) {
                    mRankHigherValueTv.setTextColor(getResources().getColor(R.color.light_sky_blue));
                    mRankHigherValueTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_lower), null, null, null);
                }
            } else {
                mRankHigherValueTv.setText("持平");
                mRankHigherValueTv.setTextColor(getResources().getColor(R.color.black));
                mRankHigherValueTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (!TextUtils.isEmpty(Hui800Utils.conversionPercen(mShop.rankInfoOffset1))) {
                // The second row uses the opposite rule to the first: only a positive offset
                // changes its color and adds the higher icon.
                if (Double.parseDouble(mShop.rankInfoOffset1) > 0) {
                    mRankLowerValueTv.setTextColor(getResources().getColor(R.color.orginal_price_bg));
                    mRankLowerValueTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_higher), null, null, null);
                }
            } else {
                mRankLowerValueTv.setText("持平");
                mRankLowerValueTv.setTextColor(getResources().getColor(R.color.black));
                mRankLowerValueTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * 是否关注商户
     */
    private void checkFavorited() {
        // The background drawable's level doubles as the favorite state: 1 when the table holds
        // this shop id, 0 otherwise. favoritedAction reads this level back.
        if (FavoriteShopTable.getInstance().hasFavorited(mShop.id)) {
            mFavoritedIv.getBackground().setLevel(1);
        } else {
            mFavoritedIv.getBackground().setLevel(0);
        }
    }

    /**
     * 关注或取消关注
     */
    private void favoritedAction() {
        // The current level decides the action, so level 0 adds and any other level cancels.
        // Re-reading the table afterwards through checkFavorited makes the icon match what was
        // actually stored.
        if (mFavoritedIv.getBackground().getLevel() == 0) {
            FavoriteShopTable.getInstance().addShop(mShop, false);
            Hui800Utils.showToast(this, "关注 " + mShop.name + " 成功！");
        } else {
            FavoriteShopTable.getInstance().cancelCollect(mShop.id);
            Hui800Utils.showToast(this, "已取消对 " + mShop.name + " 关注！");
        }
        checkFavorited();
    }


    /**
     * Called only once mShop is set, so every handler in onClick can read it.
     */
    private void registerListener() {
        mTicketCountTv.setOnClickListener(this);
        mHuoCountTv.setOnClickListener(this);
        mCreditCountTv.setOnClickListener(this);
        mTuanCountTv.setOnClickListener(this);
        mTelRlayout.setOnClickListener(this);
        mFavoritedIv.setOnClickListener(this);
        mCorrectionTv.setOnClickListener(this);
        mTrafficRlayout.setOnClickListener(this);
        mCommentLlayout.setOnClickListener(this);
        mAddressRlayout.setOnClickListener(this);
        mOtherShopsRlayout.setOnClickListener(this);
        mNearOtherShopsRlayout.setOnClickListener(this);
        mTitleBar.getTitleLeftImg().setOnClickListener(this);
        mBaseBottomTitleBar.getCorrectErrorTv().setOnClickListener(this);
        mBaseBottomTitleBar.getDiscountTv().setOnClickListener(this);
        mBaseBottomTitleBar.getPhotosTv().setOnClickListener(this);
        mBaseBottomTitleBar.getShareTv().setOnClickListener(this);
        // This row gets its listener even when initDetailView has hidden it; a hidden row simply
        // cannot be tapped.
        findViewById(R.id.llayout_recom_dishes).setOnClickListener(this);
        // With uploads disabled, the shop image and the found-discount block get no listener, so
        // tapping them does nothing.
        if (!Settings.uploadDisable) {
            mShopIv.setOnClickListener(this);
            mFindDiscountLayout.setOnClickListener(this);
        }
    }

    /**
     * Matches the tapped view by identity against the stored fields and title-bar getters; the
     * first match wins. The correction text and the bottom bar's correct-error button both open
     * the same feedback screen.
     */
    @Override
    public void onClick(View v) {
        if (v == mTitleBar.getTitleLeftImg())
            finish();
        else if (v == mTelRlayout) {
            // An empty phone number makes the tap a no-op.
            if (!TextUtils.isEmpty(mShop.tel))
                Hui800Utils.phoneCall(this, mShop.tel);
        } else if (v == mAddressRlayout) {
            // The map screen takes a list, so the single shop is wrapped with the application's
            // stored latitude and longitude.
            ArrayList<Shop> shops = new ArrayList<Shop>();
            shops.add(mShop);
            SingleShopMapActivity.invoke(this, shops, Hui800Application.latitude, Hui800Application.longitude);
        } else if (v == mTicketCountTv)
            TicketListActivity.invoke(this, mShop, null, null);
        else if (v == mHuoCountTv)
            PromotionsActivity.invoke(this, false, mShop.id, null);
        else if (v == mTuanCountTv)
            GroupListActivity.invoke(this, mShop);
        else if (v == mCreditCountTv)
            CreditListActivity.invoke(this, mShop);
        else if (v == mTrafficRlayout)
            RouteInfoActivity.invoke(this, mShop.openTime, mShop.busRoute, mShop.parking);
        else if (v == mBaseBottomTitleBar.getCorrectErrorTv() || v == mCorrectionTv)
            ShopFeedbackActivity.invoke(this, mShop.id);
        else if (v == mOtherShopsRlayout)
            NearOtherShopsActivity.invoke(this, mShop);
        else if (v == mNearOtherShopsRlayout)
            NearShopsActivity.invoke(this, null, null, mShop);
        else if (v == mFindDiscountLayout)
            FindDiscountActivity.invoke(this, mShop);
        else if (v == mCommentLlayout)
            CommentListActivity.invoke(this, mShop);
        else if (v == mFavoritedIv)
            favoritedAction();
        else if (v == mShopIv) {
            // A null category code makes the tap a no-op. Code 20000000 opens the shop picture
            // type, and any other code opens the market type.
            if (mShop.topCategoryCode != null)
                if (mShop.topCategoryCode.equals("20000000")) {
                    ShopPicturesActivity.invoke(this, mShop, ShopPicturesActivity.SHOP_PICTURE_TYPE_SHOP);
                } else {
                    ShopPicturesActivity.invoke(this, mShop, ShopPicturesActivity.SHOP_PICTURE_TYPE_MARKET);
                }
        } else if (v == mBaseBottomTitleBar.getDiscountTv()) {
            // The preview screen is configured through static setters, so the model and upload
            // type must be set before invoke launches it.
            if (Settings.uploadDisable) {
                Hui800Utils.showToast(this, R.string.temp);
            } else {
                UploadPicturePreviewActivity.setModel(mShop);
                UploadPicturePreviewActivity.setUploadType(UPLOAD_PICTURE_FROM_FIND);
                UploadPicturePreviewActivity.invoke(this);
            }
        } else if (v == mBaseBottomTitleBar.getPhotosTv()) {
            if (Settings.uploadDisable) {
                Hui800Utils.showToast(this, R.string.temp);
            } else {
                UploadPicturePreviewActivity.setModel(mShop);
                // The model is set even when a null category code means no dialog is shown. The
                // category picks which upload type the dialog starts with.
                if (mShop.topCategoryCode != null) {
                    if (mShop.topCategoryCode.equals("20000000")) {
                        showLoadPictureDialog(UPLOAD_PICTURE_FROM_UPLOAD);
                    } else {
                        showLoadPictureDialog(UPLOAD_PICTURE_FROM_MARKE_UPLOAD);
                    }
                }
            }
        } else if (v.getId() == R.id.llayout_recom_dishes) {
            if (TextUtils.isEmpty(mShop.favoriteCase)) {
                Hui800Utils.showToast(this, "暂无推荐菜");
            } else {
                // With dish text present but uploads disabled, the tap does nothing, not even a
                // toast.
                if (!Settings.uploadDisable)
                    RecomDishesActivity.invoke(this, mShop);
            }
        } else if (v == mBaseBottomTitleBar.getShareTv()) {
            // Both texts join name, address and phone; a null address or phone is concatenated as
            // "null". The content_mms text uses a full-width colon before the phone number and
            // appends the app link.
            Map<String, String> map = new HashMap<String, String>();
            map.put("shopid", mShop.id);
            map.put("content", "【" + mShop.name + "】" + "店铺地址:" + mShop.address
                    + "，店铺电话:" + mShop.tel);
            map.put("content_mms", "【" + mShop.name + "】" + "店铺地址:" + mShop.address
                    + "，店铺电话：" + mShop.tel + "，来自惠800: http://w.deals.example/app");
            ShareUtil.shareBySMSAndMail(this, map);
        }

    }

    /**
     * Always puts both extras. A non-null shopid makes the new screen fetch the details, while a
     * null one makes it render the passed shop directly, so at least one of the two must be
     * non-null.
     */
    public static void invoke(Activity content, Shop shop, String shopid) {
        Intent intent = new Intent(content, ShopDetailActivity.class);
        intent.putExtra("shop", shop);
        intent.putExtra("shopid", shopid);
        content.startActivity(intent);
    }
}
