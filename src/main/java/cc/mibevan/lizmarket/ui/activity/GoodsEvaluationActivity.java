/*
 * Loads one order's detail from the network, shows an evaluation row for each order item through
 * GoodsEvaluationAdapter, and sends the ratings, text, uploaded images and chosen issue types back
 * as one LMProductEvaluateRequest. initData reads the two ids from the launch intent, shows
 * progress and fetches the detail. A successful response stores orderDetail and fills the adapter.
 * Submitting does nothing until then. Image picking goes both ways: the adapter asks the activity
 * to open the gallery, and the picked result is passed back to the adapter. A "100" result from
 * submission closes the screen.
 */
package cc.mibevan.lizmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.LMOrderDetailBean;
import cc.mibevan.lizmarket.bean.net.LMContentResponse;
import cc.mibevan.lizmarket.bean.net.LMErrorResponse;
import cc.mibevan.lizmarket.bean.net.LMListResponse;
import cc.mibevan.lizmarket.bean.net.request.LMProductEvaluateRequest;
import cc.mibevan.lizmarket.module.network.LMNetApiManager;
import cc.mibevan.lizmarket.module.network.callback.CommonHttpCallback;
import cc.mibevan.lizmarket.module.network.exception.ApiError;
import cc.mibevan.lizmarket.ui.adapter.GoodsEvaluationAdapter;
import cc.mibevan.lizmarket.ui.widgets.UploadImageView;
import cc.mibevan.lizmarket.utils.StatusBarUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 *  订单评价
 */

public class GoodsEvaluationActivity extends BaseToolbarActivity {

    private TextView submitButton;
    private ListViewCompat listView;
    private GoodsEvaluationAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Read from the intent extras that startAction writes and passed unchanged to
     * apiGetOrderDetail; it is null if the extra is absent.
     */
    private String purchaseInsId;
    private String orderId;
    /**
     * Set only by a successful detail response with non-null content. Its items list is the one
     * given to the adapter, so submitEvaluation pairs order item i with adapter row i by index.
     */
    private LMOrderDetailBean orderDetail;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_goods_evaluation;
    }

    @Override
    protected void initView() {
        listView = (ListViewCompat) findViewById(R.id.goods_evaluation_listview);
        // The header is added before setAdapter, as ListView requires on older platforms. It also
        // shifts list positions by one relative to adapter rows.
        listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.layout_base_list_header, null));
        inflater = LayoutInflater.from(this);
        adapter = new GoodsEvaluationAdapter(this);
        listView.setAdapter(adapter);
        // Stays hidden until handleOrderDetailResponse receives non-null content.
        listView.setVisibility(View.GONE);
        submitButton = (TextView) findViewById(R.id.goods_evaluation_submit);
        // Runs last because both listeners need adapter and submitButton already assigned.
        bindListeners();
    }

    private void bindListeners() {
        adapter.setOnShowAddImageDialog(new GoodsEvaluationAdapter.OnShowAddImageDialog() {
            @Override
            public void OnShowAddImageDialog() {
                openImagePicker();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEvaluation();
            }
        });
    }

    /**
     * 提交评价
     */
    private void submitEvaluation() {
        // order detail not loaded yet
        if (orderDetail == null) {
            return;
        }
        LMProductEvaluateRequest req = new LMProductEvaluateRequest();
        // The order id comes from the loaded detail, not from the orderId extra.
        req.setOrderId(orderDetail.getOrderId());

        List<LMProductEvaluateRequest.RateInstanceListBean> listBean = new ArrayList<>();

        // Each order item yields one RateInstanceListBean, even when the adapter has fewer rows.
        // Such an item is sent with an empty conversation list but still carries its ratings.
        for (int i = 0; i < orderDetail.getItems().size(); i++) {
            LMProductEvaluateRequest.RateInstanceListBean bean = new LMProductEvaluateRequest.RateInstanceListBean();
            LMOrderDetailBean.ItemsBean itemsBean = orderDetail.getItems().get(i);
            // Every rating in the request is marked private.
            bean.setPrivateFlag(true);
            bean.setInstanceId(itemsBean.getInstanceItemId());
            bean.setAgentSkuId(itemsBean.getSkuId());

            List<LMProductEvaluateRequest.RateInstanceListBean.ConversationBean> conversationBeanList = new ArrayList<>();
            // Every order item gets one conversation entry, seqNo 0, from its own row of the
            // adapter's evaluation list.
            if (i < adapter.evaluationBeanList.size()) {
                GoodsEvaluationAdapter.EvaluationBean evaluationBean = adapter.evaluationBeanList.get(i);
                LMProductEvaluateRequest.RateInstanceListBean.ConversationBean conversationBean = new LMProductEvaluateRequest.RateInstanceListBean.ConversationBean();
                // The text is read live from the row's EditText, so whatever is typed at submit
                // time is sent, even if it is empty.
                conversationBean.setContent(evaluationBean.editText.getText().toString());
                conversationBean.setSeqNo(0);
                conversationBean.setType("1");
                // A row with no grid, or an empty one, leaves medias unset on its conversation.
                if (evaluationBean.gridLayout != null) {
                    if (evaluationBean.gridLayout.getChildCount() > 0) {
                        List<LMProductEvaluateRequest.RateInstanceListBean.ConversationBean.MediasBean> medias = new ArrayList<>();
                        for (int k = 0; k < evaluationBean.gridLayout.getChildCount(); k++) {
                            LMProductEvaluateRequest.RateInstanceListBean.ConversationBean.MediasBean mediasBean = new LMProductEvaluateRequest.RateInstanceListBean.ConversationBean.MediasBean();
                            // The whole submission is abandoned on the first image that failed or
                            // is still uploading, before any progress dialog or request, so
                            // nothing partial is ever sent. Images in any state other than fail,
                            // uploading or succeed are left out without blocking.
                            UploadImageView img = (UploadImageView) evaluationBean.gridLayout.getChildAt(k);
                            if (img.state == UploadImageView.fail) {
                                ToastUtil.showCenter(mContext, "图片上传失败请重新上传");
                                return;
                            }

                            if (img.state == UploadImageView.uploading) {
                                ToastUtil.showCenter(mContext, "图片上传中...请稍后");
                                return;
                            }

                            if (img.state == UploadImageView.succeed) {
                                mediasBean.setImgId(img.imgId);
                                mediasBean.setImgUrl(img.imgUrl);
                                // seqNo is the child index in the grid, so skipped children leave
                                // gaps. For example, if child 0 succeeded, child 1 is in another
                                // state and child 2 succeeded, the seqNos are 0 and 2.
                                mediasBean.setSeqNo(k);
                                mediasBean.setType("1");
                                medias.add(mediasBean);
                            }
                        }
                        conversationBean.setMedias(medias);
                    }
                }
                // Issue types are attached only when at least one rating is 3 or less. Ratings 5,
                // 5, 3 qualify and 4, 4, 4 do not. Only the ids of selected problems are
                // collected, so an empty list is sent when none are selected.
                if (itemsBean.getRatingExpress() <= 3 || itemsBean.getRatingDelivery() <= 3 || itemsBean.getRatingDesc() <= 3) {
                    if (itemsBean.getOtherProblems() != null && itemsBean.getOtherProblems().size() > 0) {
                        List<Integer> issueList = new ArrayList<>();
                        for (int k = 0; k < itemsBean.getOtherProblems().size(); k++) {
                            if (itemsBean.getOtherProblems().get(k).isSelected()) {
                                issueList.add(itemsBean.getOtherProblems().get(k).getId());
                            }
                        }
                        conversationBean.setIssueTypeList(issueList);
                    }
                }
                conversationBeanList.add(conversationBean);
            }

            LMProductEvaluateRequest.RateInstanceListBean.DetailBean detailBean = new LMProductEvaluateRequest.RateInstanceListBean.DetailBean();
            // The three ratings are copied as describeRate from ratingDesc, expressRate from
            // ratingDelivery and sellerRate from ratingExpress.
            detailBean.setDescribeRate(itemsBean.getRatingDesc());
            detailBean.setExpressRate(itemsBean.getRatingDelivery());
            detailBean.setSellerRate(itemsBean.getRatingExpress());
            bean.setDetail(detailBean);
            bean.setConversation(conversationBeanList);

            listBean.add(bean);
        }
        req.setRateInstanceList(listBean);
        // Progress is shown only after every image check has passed, so the early returns above
        // never leave a dialog open. Both callback paths dismiss it.
        showProgress();
        LMNetApiManager.getManager().apiAddEvaluation(req, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                handleEvaluateError(request, e, (LMErrorResponse) o);
            }

            @Override
            public void onResponse(Object o) {
                handleEvaluateResponse((LMListResponse) o);
            }

            public void handleEvaluateResponse(LMListResponse response) {
                dismissProgress();
                // Success means result code "100". A null response or any other code is passed to
                // handleApiResponseError, and the screen stays open so the user can submit again.
                if (response != null && "100".equals(response.getResultCode())) {
                    ToastUtil.showCenter(mContext, "评价成功！");
                    finish();
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleEvaluateError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }

    /**
     * 选择图片
     */
    private void openImagePicker() {
        // Opens a picker over images in external storage.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result is handed to the adapter in onActivityResult.
        startActivityForResult(intent, UploadImageView.REQUEST_CODE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the adapter, whatever its request code.
        adapter.onActivityResult(mContext, requestCode, resultCode, data);

    }

    @Override
    protected void initWindow() {
        StatusBarUtil.statusBarColor(this, ContextCompat.getColor(this, R.color.alpha_dark));
        setTitle(R.string.str_goods_evaluation);
        setTitleColor(ContextCompat.getColor(this, R.color.black_444444));
        setToolbarColor(ContextCompat.getColor(this, R.color.white));
        setNavigationButton(R.drawable.ic_detail_nav_back_black);
    }

    @Override
    protected void initData() {
        // With no intent nothing is loaded, the list stays hidden and submitting is a no-op.
        if (mIntent != null) {
            purchaseInsId = mIntent.getStringExtra("purchaseInsId");
            orderId = mIntent.getStringExtra("orderId");
            // Dismissed by whichever callback path runs.
            showProgress();
            loadOrderDetail();
        }
    }

    private void loadOrderDetail() {
        LMNetApiManager.getManager().apiGetOrderDetail(purchaseInsId, orderId, new CommonHttpCallback() {
            @Override
            public void onError(Request request, ApiError e, Object o) {
                handleOrderDetailError(request, e, (LMErrorResponse) o);
            }

            @Override
            public void onResponse(Object o) {
                // The cast assumes this endpoint always returns an LMContentResponse of
                // LMOrderDetailBean.
                handleOrderDetailResponse((LMContentResponse<LMOrderDetailBean>) o);
            }

            public void handleOrderDetailResponse(LMContentResponse<LMOrderDetailBean> response) {
                dismissProgress();
                if (response != null && "100".equals(response.getResultCode())) {
                    // A "100" response with null content dismisses progress but leaves the list
                    // hidden and orderDetail null.
                    if (response.getResultContent() != null) {
                        listView.setVisibility(View.VISIBLE);
                        orderDetail = response.getResultContent();
                        setData(orderDetail);
                    }
                } else {
                    LMNetApiManager.getManager().handleApiResponseError(mContext, response);
                }
            }

            public void handleOrderDetailError(Request request, ApiError error, LMErrorResponse response) {
                dismissProgress();
                LMNetApiManager.getManager().handleApiError(mContext, error, response);
            }
        });
    }

    /**
     * Only the items list reaches the adapter; the rest of the detail stays in orderDetail for
     * submission.
     */
    public void setData(LMOrderDetailBean data) {
        adapter.setData(data.getItems());
    }

    @Override
    protected void doAfterInit() {

    }

    /**
     * This and the next three overrides give the base class the ids of the shared toolbar views.
     */
    @Override
    protected int getCustomToolbarId() {
        return R.id.base_toolbar;
    }

    @Override
    protected int getCustomTitleRes() {
        return R.id.base_toolbar_title;
    }

    @Override
    protected int getCustomNavigationLayoutRes() {
        return R.id.base_toolbar_navigation;
    }

    @Override
    protected int getCustomMenuLayoutRes() {
        return R.id.base_toolbar_menu;
    }

    /**
     * Only builds the intent; the caller must start it. The extra keys match those read in
     * initData.
     */
    public static Intent startAction(Context context, String purchaseInsId, String orderId) {
        Intent intent = new Intent(context, GoodsEvaluationActivity.class);
        intent.putExtra("purchaseInsId", purchaseInsId);
        intent.putExtra("orderId", orderId);
        return intent;
    }

}
