/*
 * Shows the red packet record list, made of a summary header plus rows loaded a page at a time,
 * and runs binding and unbinding of the stored Ali account from item clicks. When no account is
 * stored, initViewData first asks for the Ali user info, and each outcome of that lookup then
 * requests the first page, so refreshListData can choose the header status from the stored account
 * and the aliUserInfoFailed flag. Scrolling to the last row raises pageIndex and offset, appends a
 * footer row and sets loadingMore; addMoreListData or onLoadError then removes the footer and
 * clears the flag. A long click runs getAuthInfo → PayHelper.auth → onAuthSuccess →
 * uploadAuthInfo, and a click runs a confirm tip → onConfirm → unBindAliUser. Both flows keep the
 * clicked view and item in clickedView and selectedInfo, which the presenter callbacks read back.
 */
package com.easemob.redpacketui.ui.exclusive;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.easemob.redpacketsdk.bean.PageInfo;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.RPRecordContract;
import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketsdk.presenter.impl.RPRecordPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.adapter.RedPacketAdapter;
import com.easemob.redpacketui.callback.PacketItemListener;
import com.easemob.redpacketui.pay.PayHelper;
import com.easemob.redpacketui.recyclerview.widget.LinearLayoutManager;
import com.easemob.redpacketui.recyclerview.widget.RecyclerView;
import com.easemob.redpacketui.ui.activity.RPRecordActivity;
import com.easemob.redpacketui.ui.base.BaseFragment;
import com.easemob.redpacketui.utils.NetworkUtils;
import com.easemob.redpacketui.utils.PageCalculator;

import java.util.ArrayList;

/**
 * 红包记录页面
 */

 public class RecordFragment extends BaseFragment implements RPRecordContract.View, PayHelper.AuthCallback, PacketItemListener, ExclusiveDialogHost.ResultListener {

    /**
     * Built in initRecyclerView. refreshListData sets its header and first rows, addMoreListData
     * appends rows, and the scroll listener and error paths add or remove the trailing footer row.
     */
    private RedPacketAdapter adapter;
    /**
     * Read by the scroll listener to tell whether the last adapter position is on screen.
     */
    private LinearLayoutManager layoutManager;
    //当前页
    private int pageIndex = 1;
    // 偏移量
    private int offset = 0;
    //页大小
    private int pageSize = 12;
    // 页总数
    private int totalPages = 0;
    //是否正在加载
    private boolean loadingMore;
    // 当前用户姓名
    private String userName;
    // 当前用户头像url
    private String userAvatar;
    // 当前操作的列表项
    private RedPacketInfo selectedInfo;

    /**
     * View from the last onItemClick or onItemLongClick. It is disabled while a request runs and
     * re-enabled by each result callback, so those callbacks need one of the item clicks to have
     * set it first.
     */
    private View clickedView;
    /**
     * Set when the Ali user info lookup fails. refreshListData reads it only while no account is
     * stored, and it then picks recordHeadStatus -1 instead of 1.
     */
    private boolean aliUserInfoFailed;

    /**
     * The two keys must match the ones onCreate reads back into userName and userAvatar.
     */
    public static RecordFragment newInstance(String userName, String userAvatar) {
        RecordFragment fragment = new RecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_name", userName);
        bundle.putString("user_avatar", userAvatar);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no activity attached, nothing is shown. commitAllowingStateLoss lets the dialog be
     * added even after the activity has saved its state. A null listener means the dialog reports
     * nothing back.
     */
    private void showTipDialog(int type, String tip, ExclusiveDialogHost.ResultListener resultListener) {
        ExclusiveDialogHost dialogHost = ExclusiveDialogHost.newInstance(type, tip);
        dialogHost.setResultListener(resultListener);
        if (getActivity() != null) {
            FragmentManager manager = getFragmentManager(getActivity());
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialogHost, "rp_tip_dialog_tag");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Each call builds a new RPRecordPresenter, and getPresenter returns whatever this gives.
     */
    public RPRecordContract.Presenter<RPRecordContract.View> createPresenter() {
        return new RPRecordPresenter(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_record_fragment;
    }

    @Override
    protected void initViewData(View view, Bundle savedInstanceState) {
        initRecyclerView();
        showLoading();
        // The list is built before any request, so the adapter exists when results arrive. With no
        // stored account, the record list waits for getAliUserInfo, whose success and error
        // callbacks both request it.
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getAliAccount())) {
            ((RPRecordContract.Presenter) presenter).getAliUserInfo();
        } else {
            ((RPRecordContract.Presenter) presenter).getRecordList(20, offset, pageSize);
        }
    }

    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    /**
     * Arguments are read here, before the view exists, because initRecyclerView passes userName
     * and userAvatar into the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = getArguments().getString("user_name");
            userAvatar = getArguments().getString("user_avatar");
        }
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        RecyclerView recyclerRecord = (RecyclerView) getView().findViewById(R.id.record_list);
        recyclerRecord.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        adapter = new RedPacketAdapter(context, userName, userAvatar, this);
        recyclerRecord.setLayoutManager(layoutManager);
        // Drives paging: each scroll event may request the next page.
        recyclerRecord.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A new page needs four things: no page in flight, the last adapter position
                // visible, mostly vertical motion, and pageIndex below totalPages. For example, dx
                // 3 and dy 5 give 25 > 9. With pageIndex 1 and totalPages 3, pageIndex becomes 2
                // and offset goes from 0 to 12; a footer is appended and loadingMore blocks
                // further triggers until the page or its error arrives.
                if (!loadingMore) {
                    if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        // 纵向滑动距离大于横向滑动距离
                        if (dy * dy > dx * dx) {
                            if (pageIndex < totalPages) {
                                pageIndex++;
                                offset = offset + 12;

                                // 添加footer
                                RedPacketInfo footerInfo = new RedPacketInfo();
                                footerInfo.itemType = 2;
                                adapter.addItem(footerInfo);
                                // 设置加载状态，防止重复添加footerInfo
                                loadingMore = true;

                                // 加载更多
                                if (NetworkUtils.isNetworkConnected(context)) {
                                    ((RPRecordContract.Presenter) presenter).getRecordList(30, offset, pageSize);
                                } else {
                                    showToast(getString(R.string.error_not_net_connect));
                                    // Without a network, the footer is removed right away,
                                    // pageIndex and offset are put back and loading is allowed
                                    // again.
                                    adapter.removeItem(adapter.getItemCount() - 1);
                                    loadingMore = false;
                                    pageIndex--;
                                    offset = offset - 12;
                                }
                            }
                        }
                    }
                }
            }
        });
        // The adapter is set last, after the listener that reads it is in place.
        recyclerRecord.setAdapter(adapter);
    }

    @Override
    public void refreshListData(ArrayList<RedPacketInfo> recordInfos, RedPacketInfo reportInfo, PageInfo pageInfo) {
        hideLoading();
        if (getActivity() != null) {
            ((RPRecordActivity) getActivity()).updateView();
        }
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getAliAccount())) {
            if (aliUserInfoFailed) {
                reportInfo.recordHeadStatus = -1;
            } else {
                reportInfo.recordHeadStatus = 1;
            }
        } else {
            reportInfo.recordHeadStatus = 2;
        }
        adapter.setHeader(reportInfo);
        adapter.addItems(recordInfos);
        pageSize = pageInfo.length;
        offset = pageInfo.offset;
        totalPages = PageCalculator.getInstance().calculatePages(reportInfo.totalCount);
    }

    @Override
    public void addMoreListData(ArrayList<RedPacketInfo> recordInfos, PageInfo pageInfo) {
        pageSize = pageInfo.length;
        offset = pageInfo.offset;
        if (!loadingMore) {
            adapter.addItems(recordInfos);
        } else {
            adapter.removeItem(adapter.getItemCount() - 1);
            adapter.addItems(recordInfos);
        }
        loadingMore = false;
    }

    @Override
    public void unBindAliSuccess() {
        hideLoading();
        clickedView.setEnabled(true);
        RPPreferenceManager.getInstance().setAliAccount("");
        selectedInfo.recordHeadStatus = 1;
        adapter.notifyItemChanged(0);
    }

    @Override
    public void unBindAliError(int errorCode, String error) {
        hideLoading();
        clickedView.setEnabled(true);
        showTipDialog(errorCode, error, null);
    }

    @Override
    public void showAliUserInfo(String aliAccount) {
        RPPreferenceManager.getInstance().setAliAccount(aliAccount);
        ((RPRecordContract.Presenter) presenter).getRecordList(20, offset, pageSize);
    }

    @Override
    public void onAliUserInfoError(int errorCode, String error) {
        ((RPRecordContract.Presenter) presenter).getRecordList(20, offset, pageSize);
        aliUserInfoFailed = true;
    }

    @Override
    public void onUploadAuthInfoSuccess() {
        hideLoading();
        clickedView.setEnabled(true);
        showTipDialog(6, getString(R.string.str_ali_auth_success), null);
        // 重新获取用户信息
        RPRecordPresenter userInfoPresenter = new RPRecordPresenter(1);
        // The view is attached before getAliUserInfo is called, so the result has somewhere to go.
        userInfoPresenter.attach(new RPRecordContract.View() {
            @Override
            public void showAliUserInfo(String aliAccount) {
                RPPreferenceManager.getInstance().setAliAccount(aliAccount);
                selectedInfo.recordHeadStatus = 2;
                adapter.notifyItemChanged(0);
            }

            @Override
            public void onAliUserInfoError(int errorCode, String error) {

            }

            @Override
            public void refreshListData(ArrayList<RedPacketInfo> recordInfos, RedPacketInfo reportInfo, PageInfo pageInf) {

            }

            @Override
            public void addMoreListData(ArrayList<RedPacketInfo> recordInfos, PageInfo pageInfo) {

            }

            @Override
            public void onUploadAuthInfoSuccess() {

            }

            @Override
            public void onUploadAuthInfoError(int errorCode, String error) {

            }

            @Override
            public void onAuthInfoSuccess(String authInfo) {

            }

            @Override
            public void onAuthInfoError(int errorCode, String error) {

            }

            @Override
            public void unBindAliSuccess() {

            }

            @Override
            public void unBindAliError(int errorCode, String error) {

            }

            @Override
            public void onLoadError(String errorCode, String error) {

            }
        });
        userInfoPresenter.getAliUserInfo();
    }

    @Override
    public void onUploadAuthInfoError(int errorCode, String error) {
        hideLoading();
        clickedView.setEnabled(true);
        showTipDialog(errorCode, error, null);
    }

    @Override
    public void onAuthInfoSuccess(String authInfo) {
        hideLoading();
        clickedView.setEnabled(true);
        final PayHelper payHelper = new PayHelper(context);
        payHelper.setAuthCallback(this);
        payHelper.auth(authInfo);
    }

    @Override
    public void onAuthInfoError(int errorCode, String error) {
        hideLoading();
        clickedView.setEnabled(true);
        showTipDialog(errorCode, error, null);
    }

    @Override
    public void onLoadError(String errorCode, String error) {
        hideLoading();
        // A failed further page keeps the header and the rows: its footer goes, pageIndex and
        // offset are put back and loading is allowed again.
        if (loadingMore) {
            adapter.removeItem(adapter.getItemCount() - 1);
            loadingMore = false;
            pageIndex--;
            offset = offset - 12;
            showToast(error);
            return;
        }
        // On a load error of the first page, the header shows zero totals. totalPages 0 stops the
        // scroll listener from loading more.
        RedPacketInfo reportInfo = new RedPacketInfo();
        reportInfo.totalMoney = "0.00";
        reportInfo.totalCount = 0;
        reportInfo.bestCount = 0;
        reportInfo.itemType = 0;
        adapter.setHeader(reportInfo);
        pageSize = 0;
        offset = 0;
        totalPages = 0;
        showToast(error);
    }

    @Override
    public void onItemLongClick(View view, RedPacketInfo info) {
        clickedView = view;
        selectedInfo = info;
        ((RPRecordContract.Presenter) presenter).getAuthInfo();
        showLoading();
        clickedView.setEnabled(false);
    }

    @Override
    public void onItemClick(View view, RedPacketInfo info) {
        clickedView = view;
        selectedInfo = info;
        showTipDialog(8, getString(R.string.tip_msg_unbind_ali), this);
    }

    @Override
    public void onConfirm() {
        ((RPRecordContract.Presenter) presenter).unBindAliUser();
        showLoading();
        clickedView.setEnabled(false);
    }

    @Override
    public void onAuthSuccess(String aliUserAccount, String aliAuthCode) {
        ((RPRecordContract.Presenter) presenter).uploadAuthInfo(aliUserAccount, aliAuthCode);
        showLoading();
        clickedView.setEnabled(false);
    }
}
