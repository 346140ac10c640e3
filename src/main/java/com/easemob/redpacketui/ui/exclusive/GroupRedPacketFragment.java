/*
 * Builds a group red packet from an amount field, a count field and a greeting, and fills the
 * inherited packetInfo before handing it to submitPacket. Two text watchers re-check the typed
 * values on every edit against the inherited minAmount and maxAmount per packet and the preference
 * maximum count, colouring fields red, showing a popup message and turning the submit button on or
 * off. A mode toggle switches between random mode, where the amount field is the total, and equal
 * mode, where it is the per-packet sum; the typed value is converted when switching. Choosing one
 * member in the picker activity switches to an exclusive packet with the count fixed at 1, and
 * choosing the "all" entry restores the saved group values.
 */
package com.easemob.redpacketui.ui.exclusive;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.redpacketsdk.RedPacket;
import com.easemob.redpacketsdk.bean.RPUserBean;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.callback.SimpleTextWatcher;
import com.easemob.redpacketui.ui.activity.RPGroupMemberActivity;
import com.easemob.redpacketui.utils.ClickUtils;

import java.util.ArrayList;

/**
 * Screen state lives in randomMode and singleMemberMode; every validation branch and the submit
 * step read them to decide whether the amount field means a total or a per-packet sum.
 */
public class GroupRedPacketFragment extends RedPacketBaseFragment {

    private EditText moneyAmountEdit;
    private EditText moneyCountEdit;
    private Button putMoneyButton;
    private TextView receiverNameText;
    private EditText greetingsEdit;
    //红包金额
    private TextView amountText;
    /**
     * Trimmed amount text, captured only when the submit button is pressed and then read by
     * validateInput.
     */
    private String amountInput;
    /**
     * Shared count: written by the count watcher and on submit, read by validateInput; the amount
     * watcher declares a local of the same name instead of using this field.
     */
    private int packetCount = 1;
    private TextView typeInfoText;
    private TextView totalMoneyText;

    /**
     * True means the amount field holds the total and each packet is worth about total / count;
     * false means the field holds one packet's value and the total is value × count.
     */
    private boolean randomMode = true;
    /**
     * Set when a single member is picked; the count field is then locked to 1 and the packet type
     * becomes "member".
     */
    private boolean singleMemberMode = false;

    /**
     * Snapshot of the amount and count fields taken before opening the member picker in group
     * mode, written back by refreshRuleViews when "all" is chosen again.
     */
    private String savedAmount = "";
    private String savedCount = "";
    private RPUserBean selectedMember;
    private TextView changeTypeText;

    private View moneyAmountLayout;
    private View popLayout;
    private TextView popupMsgText;

    private TextView groupCountText;
    private ImageView randomIcon;
    private TextView countUnitText;
    private TextView moneyUnitText;
    private TextView moneyCountLabel;
    /**
     * Member list returned by the picker and sent back to it on the next launch; stays null until
     * the first result arrives.
     */
    private ArrayList<RPUserBean> groupMembers;

    /**
     * Stores the info under "money_info"; onCreate reads that same key back into packetInfo.
     */
    public static GroupRedPacketFragment newInstance(RedPacketInfo redPacketInfo) {
        GroupRedPacketFragment fragment = new GroupRedPacketFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", redPacketInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getTargetView() {
        return getView().findViewById(R.id.target_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_group_chat_packet;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        popLayout = view.findViewById(R.id.pop_layout);
        popupMsgText = (TextView) view.findViewById(R.id.tv_popup_msg);
        randomIcon = (ImageView) view.findViewById(R.id.iv_random_icon);
        groupCountText = (TextView) view.findViewById(R.id.tv_group_count);


        // A member count of zero or below means it is unknown, so the label is hidden instead of
        // showing a number.
        if (packetInfo.groupMemberCount <= 0) {
            groupCountText.setVisibility(View.GONE);
        } else {
            String format = getResources().getString(R.string.group_member_count);
            String groupMemberCountStr = String.format(format, packetInfo.groupMemberCount + "");
            groupCountText.setText(groupMemberCountStr);
        }

        // The member picker row only appears when a group member listener is registered and the
        // group has more than one member.
        if (RedPacket.getInstance().getRPGroupMemberListener() != null && packetInfo.groupMemberCount > 1) {
            view.findViewById(R.id.layout_members).setVisibility(View.VISIBLE);
        }

        moneyAmountLayout = view.findViewById(R.id.money_amount_layout);

        putMoneyButton = (Button) view.findViewById(R.id.btn_group_put_money);
        putMoneyButton.setOnClickListener(this);
        changeTypeText = (TextView) view.findViewById(R.id.tv_change_type);
        changeTypeText.setOnClickListener(this);
        typeInfoText = (TextView) view.findViewById(R.id.tv_type_info);
        view.findViewById(R.id.btn_layout).setOnClickListener(this);
        // Starts disabled; only a watcher branch where both amount and count pass every check
        // enables it.
        setPutButtonEnabled(false);
        moneyCountLabel = (TextView) view.findViewById(R.id.tv_money_count);
        countUnitText = (TextView) view.findViewById(R.id.tv_count_unit);
        totalMoneyText = (TextView) view.findViewById(R.id.tv_total_money);
        moneyUnitText = (TextView) view.findViewById(R.id.tv_money_unit);
        moneyAmountEdit = (EditText) view.findViewById(R.id.et_money_amount);
        moneyCountEdit = (EditText) view.findViewById(R.id.et_money_count);
        amountText = (TextView) view.findViewById(R.id.tv_money);
        greetingsEdit = (EditText) view.findViewById(R.id.et_greetings);
        // The first preset greeting becomes the hint, and the hint is sent as the message when the
        // field is left blank.
        greetingsEdit.setHint(greetings[0]);
        receiverNameText = (TextView) view.findViewById(R.id.tv_receive_name);
        view.findViewById(R.id.layout_members).setOnClickListener(this);

        //初始化规则说明
        initRules();

        //留言输入框
        greetingsEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });

        //金额输入框
        amountText.setText(getString(R.string.rp_str_amount_zero));
        // Checked when focus leaves the field: a lone "." or a value that parses to zero, such as
        // "0.00", is marked red; text that fails to parse is ignored here.
        moneyAmountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String str = moneyAmountEdit.getText().toString();

                    if (!TextUtils.isEmpty(str)) {
                        if (str.length() == 1 && str.indexOf(".") == 0) {
                            markAmountError();
                            showPopup(context.getString(R.string.input_money_error));
                        } else {
                            try {
                                if (Double.valueOf(str) == 0) {
                                    markAmountError();
                                    showPopup(context.getString(R.string.input_money_error));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        moneyAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing the error state and colours before each edit lets onTextChanged work
                // out the state again from nothing.
                clearErrorState();
                resetTextColors(context);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {	//金额为空
                    amountText.setText(getString(R.string.rp_str_amount_zero));
                    setPutButtonEnabled(false);
                    hidePopup();
                } else if (s.length() == 1 && s.toString().indexOf(".") == 0) { //以"."输入
                    setPutButtonEnabled(false);
                    hidePopup();
                } else {	//金额格式为数字
                    try {
                        double amount = Double.valueOf(s.toString());
                        // Local count read straight from the count field, treating blank as 0;
                        // this shadows the packetCount field and leaves it unchanged.
                        int packetCount = Integer.valueOf(TextUtils.isEmpty(moneyCountEdit.getText().toString().trim()) ? "0" : moneyCountEdit.getText().toString().trim());

                        // With no count there is no per-packet value to check, so only the typed
                        // amount is shown with the count error.
                        if (packetCount == 0) {
                            markCountError();
                            amountText.setText(String.format(getString(R.string.detail_money_sign), formatAmount(amount)));
                            showPopup(context.getString(R.string.tip_money_count_zero));
                        } else {
                            hidePopup();
                            // Over the count limit the amount is not range-checked; the display
                            // still shows the total, which in equal mode is value × count.
                            if (packetCount > RPPreferenceManager.getInstance().getMaxPacketCount()) {
                                if (randomMode) {
                                    amountText.setText(String.format("￥%s", formatAmount(amount)));
                                } else {
                                    amountText.setText(String.format("￥%s", formatAmount(amount * packetCount)));
                                }
                                markCountError();
                                showPopup(String.format(context.getString(R.string.tip_money_count_limit), RPPreferenceManager.getInstance().getMaxPacketCount() + ""));
                            } else {
                                int index = s.toString().indexOf(".");
                                // A zero amount is split by its decimal part: "0.00" is an error,
                                // while "0.0" splits into "0" and "0" and is left neutral with the
                                // button off, since more digits may still follow.
                                if (amount == 0) { //金额为0
                                    if (index >= 0 && s.length() > 2) {
                                        String[] amounts = s.toString().split("\\.");
                                        if (amounts.length == 2 && amounts[1].equals("00")) {
                                            markAmountError();
                                            showPopup(context.getString(R.string.input_money_error));
                                        } else {
                                            resetAmountState();
                                            setPutButtonEnabled(false);
                                        }
                                        amountText.setText(getString(R.string.rp_str_amount_zero));
                                    } else {
                                        // Zero with no decimal digits yet, such as "0" or "0.", is
                                        // not an error; the amount label and button are reset only
                                        // when countDigits reports fewer than nine.
                                        resetAmountState();
                                        if (countDigits(s.toString()) < 9) {
                                            amountText.setText(getString(R.string.rp_str_amount_zero));
                                            setPutButtonEnabled(false);
                                        }
                                    }
                                } else if (index >= 0 || !s.toString().startsWith("0") || !(amount >= 1)
                                        || countDigits(s.toString()) != 9) {	//以0开头的9位整数不做校验
                                    double money;
                                    if (randomMode) {
                                        // Per-packet value compared with the limits: 10 total over
                                        // 4 packets in random mode gives 2.5, while in equal mode
                                        // 10 is compared as is and the displayed total is 40.
                                        money = amount / packetCount;
                                    } else {
                                        money = amount;
                                    }
                                    if (money < minAmount) {
                                        markAmountError();
                                        String errorStr = String.format(getString(R.string.input_money_limited_minimum), formatLimit(minAmount));
                                        showPopup(errorStr);
                                    } else if (money > maxAmount) {
                                        markAmountError();
                                        if (randomMode) {
                                            amountText.setText(String.format("￥%s", formatAmount(amount)));
                                        } else {
                                            amountText.setText(String.format("￥%s", formatAmount(amount * packetCount)));
                                        }
                                        String errorStr = String.format(context.getString(R.string.input_money_limited), formatLimit(maxAmount));
                                        showPopup(errorStr);
                                    } else {
                                        // The button is enabled only if the count field has text,
                                        // even though this branch already has a non-zero count.
                                        if (!TextUtils.isEmpty(moneyCountEdit.getText().toString())) {
                                            setPutButtonEnabled(true);
                                        }
                                        if (randomMode) {
                                            amountText.setText(String.format("￥%s", formatAmount(amount)));
                                        } else {
                                            amountText.setText(String.format("￥%s", formatAmount(amount * packetCount)));
                                        }
                                        hidePopup();
                                    }
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {	//onTextChanged方法之后执行
                String str = s.toString();
                int index = str.indexOf(".");
                if (index < 0) {
                    if (str.length() - 1 > 8) {
                        s.delete(9, 10);
                    }
                } else {
                    if (str.length() - index - 1 > 2) {
                        s.delete(index + 3, index + 4);
                    }
                }
            }
        });

        //领取个数输入框
        moneyCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only the colours are reset here; the amount watcher also calls clearErrorState.
                resetTextColors(context);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //红包个数为空
                if (s.length() == 0) {
                    // An empty count is an error at once, unlike an empty amount, which just
                    // disables the button.
                    markCountError();
                    showPopup(context.getString(R.string.tip_money_count_zero));
                } else {	//数字
                    try {
                        double amount = Double.valueOf(TextUtils.isEmpty(moneyAmountEdit.getText().toString().trim()) ? "0" : moneyAmountEdit.getText().toString().trim());
                        // Unlike the amount watcher, this writes the packetCount field, so
                        // validateInput and the mode switch see the latest count.
                        packetCount = Integer.valueOf(TextUtils.isEmpty(s.toString().trim()) ? "0" : s.toString().trim());
                        if (packetCount == 0) {	//个数为0
                            markCountError();
                            showPopup(context.getString(R.string.tip_money_count_zero));
                        } else {
                            hidePopup();
                            if (packetCount > RPPreferenceManager.getInstance().getMaxPacketCount()) {
                                markCountError();
                                showPopup(String.format(context.getString(R.string.tip_money_count_limit), RPPreferenceManager.getInstance().getMaxPacketCount() + ""));
                            } else {
                                // No amount yet: the button stays off, but no popup is shown.
                                if (amount == 0) {
                                    setPutButtonEnabled(false);
                                } else {
                                    double money;
                                    if (randomMode) {
                                        // Same per-packet rule as the amount watcher, for example
                                        // 1 total over 200 packets in random mode gives 0.005 to
                                        // compare with minAmount.
                                        money = amount / packetCount;
                                    } else {
                                        money = amount;
                                    }
                                    if (money < minAmount) {
                                        markAmountError();
                                        String errorStr = String.format(getString(R.string.input_money_limited_minimum), formatLimit(minAmount));
                                        showPopup(errorStr);
                                    } else if (money > maxAmount) {
                                        markAmountError();
                                        if (randomMode) {
                                            amountText.setText(String.format("￥%s", formatAmount(amount)));
                                        } else {
                                            amountText.setText(String.format("￥%s", formatAmount(amount * packetCount)));
                                        }
                                        String errorStr = String.format(context.getString(R.string.input_money_limited), formatLimit(maxAmount));
                                        showPopup(errorStr);
                                    } else {
                                        // The amount text is checked again because a blank amount
                                        // was read as 0 above.
                                        if (!TextUtils.isEmpty(moneyAmountEdit.getText().toString())) {
                                            setPutButtonEnabled(true);
                                        }
                                        if (randomMode) {
                                            amountText.setText(String.format("￥%s", formatAmount(amount)));
                                        } else {
                                            amountText.setText(String.format("￥%s", formatAmount(amount * packetCount)));
                                        }
                                        hidePopup();
                                    }
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Puts all six amount and count views back to black; the mark methods turn subsets of them
     * red.
     */
    private void resetTextColors(Context context) {
        moneyAmountEdit.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        moneyCountEdit.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        totalMoneyText.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        moneyUnitText.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        moneyCountLabel.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
        countUnitText.setTextColor(ContextCompat.getColor(context, R.color.rp_text_black));
    }

    private void setPutButtonEnabled(boolean isEnable) {
        putMoneyButton.setEnabled(isEnable);
    }

    /**
     * There is a single popup text, so each call replaces the previous message.
     */
    private void showPopup(String msg) {
        popLayout.setVisibility(View.VISIBLE);
        popupMsgText.setText(msg);
    }

    /**
     * Each error mark also disables the submit button, so no error branch can leave it on.
     */
    private void markAmountError() {
        setPutButtonEnabled(false);
        moneyAmountEdit.setTextColor(ContextCompat.getColor(context, R.color.rp_money_red_light));
        totalMoneyText.setTextColor(ContextCompat.getColor(context, R.color.rp_money_red_light));
        moneyUnitText.setTextColor(ContextCompat.getColor(context, R.color.rp_money_red_light));
    }

    private void markCountError() {
        setPutButtonEnabled(false);
        moneyCountEdit.setTextColor(ContextCompat.getColor(context, R.color.rp_money_red_light));
        moneyCountLabel.setTextColor(ContextCompat.getColor(context, R.color.rp_money_red_light));
        countUnitText.setTextColor(ContextCompat.getColor(context, R.color.rp_money_red_light));
    }

    /**
     * Returns true when a popup was shown and submission must stop. The order is: empty, not
     * positive, over the per-packet maximum (in random mode the total over the count).
     */
    private boolean validateInput() {
        // Starting as true means each error branch only has to show its popup; the success branch
        // clears it.
        boolean hasError = true;
        if (TextUtils.isEmpty(amountInput)) {
            showPopup(context.getString(R.string.input_money_amount));
        } else if (Double.valueOf(amountInput) <= 0) {
            showPopup(context.getString(R.string.input_money_zero));
        } else if ((randomMode ? Double.valueOf(amountInput) / packetCount : Double.valueOf(amountInput)) > maxAmount) {
            String errorStr = String.format(context.getResources().getString(R.string.input_money_limited), formatLimit(maxAmount));
            showPopup(errorStr);
        } else {
            hasError = false;
        }
        return hasError;
    }

    private void hidePopup() {
        popLayout.setVisibility(View.GONE);
    }

    /**
     * Writing the saved texts fires both watchers, so the restored values are checked again in the
     * current mode. The random icon is reset because exclusive mode swaps in another drawable.
     */
    public void refreshRuleViews() {
        moneyCountEdit.setText(savedCount);
        moneyAmountEdit.setText(savedAmount);
        randomIcon.setBackgroundResource(R.drawable.rp_random_icon);
        if (randomMode) {
            totalMoneyText.setText(context.getString(R.string.group_money_total));
            randomIcon.setVisibility(View.VISIBLE);
            typeInfoText.setText(context.getString(R.string.group_rule_tips_random));
            changeTypeText.setText(context.getString(R.string.group_change_normal));
        } else {
            totalMoneyText.setText(context.getString(R.string.group_money_every));
            randomIcon.setVisibility(View.GONE);
            typeInfoText.setText(context.getString(R.string.group_rule_tips_normal));
            changeTypeText.setText(context.getString(R.string.group_change_random));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the member picker launch in onClick.
        if (data != null && requestCode == 1 && resultCode == Activity.RESULT_OK) {
            selectedMember = data.getParcelableExtra("group_member");
            groupMembers = data.getParcelableArrayListExtra("group_members");
            // Any nickname other than the "all" string counts as one chosen member.
            if (!TextUtils.equals(selectedMember.userNickname, context.getString(R.string.tv_all_person))) {
                singleMemberMode = true;
                moneyCountEdit.setEnabled(false);
                // Writing "1" fires the count watcher, setting packetCount to 1; clearing the
                // amount fires the amount watcher, which zeroes the display and disables the
                // button.
                moneyCountEdit.setText("1");
                moneyAmountEdit.setText("");
                totalMoneyText.setText("");
                setPutButtonEnabled(false);
                randomIcon.setVisibility(View.VISIBLE);
                randomIcon.setBackgroundResource(R.drawable.rp_exclusive_icon);
                changeTypeText.setVisibility(View.GONE);
                totalMoneyText.setText(context.getString(R.string.group_money_total));

                // With no known member count, a fixed text is shown, and the label is made visible
                // again because it was hidden at start.
                if (packetInfo.groupMemberCount <= 0) {
                    groupCountText.setVisibility(View.VISIBLE);
                    groupCountText.setText(R.string.group_choose_few_person2);
                } else {
                    String format = getResources().getString(R.string.group_choose_few_person);
                    String groupMemberCountStr = String.format(format, packetInfo.groupMemberCount + "");
                    groupCountText.setText(groupMemberCountStr);
                }
                typeInfoText.setText(context.getString(R.string.msg_choose_few_person_red_packet));
            } else {
                // Back to the whole group: the count field is editable again and refreshRuleViews
                // restores the saved texts and the mode labels.
                singleMemberMode = false;
                moneyCountEdit.setEnabled(true);
                changeTypeText.setVisibility(View.VISIBLE);

                if (packetInfo.groupMemberCount <= 0) {
                    groupCountText.setVisibility(View.GONE);
                } else {
                    String format = getResources().getString(R.string.group_member_count);
                    String groupMemberCountStr = String.format(format, packetInfo.groupMemberCount + "");
                    groupCountText.setText(groupMemberCountStr);
                }
                refreshRuleViews();
            }
            // The receiver label always shows the chosen nickname, including the "all" entry.
            receiverNameText.setText(selectedMember.userNickname);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_group_put_money) {
            // Repeated taps within the ClickUtils window are dropped, so one packet is not
            // submitted twice.
            if (ClickUtils.isFastClick()) {
                // 快速点击时不做操作，直接返回
                return;
            }
            hideKeyboard();
            amountInput = moneyAmountEdit.getText().toString().trim();
            // The count is read again here because in exclusive mode the field was set in code.
            packetCount = Integer.valueOf(moneyCountEdit.getText().toString());
            String greetings = greetingsEdit.getText().toString().trim();

            if (validateInput()) {
                return;
            }
            if (TextUtils.isEmpty(greetings)) {
                // A blank message falls back to the hint, which initView set to the first preset
                // greeting.
                greetings = greetingsEdit.getHint().toString();
            }
            //消息留言
            packetInfo.redPacketGreeting = greetings.replaceAll("\n|\r", "");
            //金额
            double amount;
            String redPacketType;
            // The total sent depends on mode: member and random send the typed amount; equal sends
            // value × count, for example 2.5 × 4 = 10.
            if (singleMemberMode) {
                redPacketType = "member";
                amount = Double.valueOf(amountInput);
                packetInfo.toUserId = selectedMember.userId;
                packetInfo.toNickName = selectedMember.userNickname;
                packetInfo.toAvatarUrl = selectedMember.userAvatar;
            } else if (randomMode) {
                redPacketType = "rand";
                amount = Double.valueOf(amountInput);
            } else {
                redPacketType = "avg";
                amount = Double.valueOf(amountInput) * packetCount;
            }
            packetInfo.redPacketAmount = formatAmount(amount);
            packetInfo.redPacketType = redPacketType;
            // In member mode the count field is locked to "1", so the total count is 1.
            packetInfo.totalCount = packetCount;
            submitPacket(putMoneyButton);
        }

        if (view.getId() == R.id.btn_layout) {
            String greeting;
            // Cycles through the presets and wraps: with three greetings the index runs 0, 1, 2
            // and then goes back to 0.
            if (greetingIndex < greetings.length) {
                greeting = greetings[greetingIndex];
                greetingIndex++;
            } else {
                greetingIndex = 0;
                greeting = greetings[greetingIndex];
                greetingIndex++;
            }
            greetingsEdit.setText(greeting);
        }

        if (view.getId() == R.id.tv_change_type) {
            // The toggle stays disabled until the slide ends, so a second tap cannot flip the mode
            // while the amount is being converted.
            changeTypeText.setEnabled(false);
            randomMode = !randomMode;
            // The amount row slides in from one width to the right back to its place over 300 ms.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(moneyAmountLayout,
                    "translationX", moneyAmountLayout.getWidth(), 0);
            objectAnimator.setDuration(300);
            objectAnimator.start();
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //点击切换按钮转换金额数值
                    String amountStr = moneyAmountEdit.getText().toString();
                    String countStr = moneyCountEdit.getText().toString();
                    // A lone "." is no amount yet, so there is nothing to convert.
                    if (!TextUtils.isEmpty(amountStr) && !amountStr.equals(".") && !TextUtils.isEmpty(countStr)) {
                        double amount = Double.valueOf(amountStr);
                        int count = Integer.valueOf(countStr);
                        // 当个数为0时，把默认的个数置为1
                        if (count == 0) {
                            count = 1;
                        }

                        String number;
                        // Equal to random multiplies and random to equal divides: 2.5 per packet ×
                        // 4 becomes 10 total, and 10 / 4 becomes 2.5. setText then fires the
                        // amount watcher, which checks the new value in the new mode.
                        if (randomMode) {    //从普通转为拼手气
                            number = formatAmount(amount * count);
                        } else {				//从拼手气转为普通
                            number = formatAmount(amount / count);
                        }
                        moneyAmountEdit.setText(number);
                    }

                    // The mode labels are updated only after the slide, together with the value
                    // conversion.
                    if (randomMode) {
                        totalMoneyText.setText(context.getString(R.string.group_money_total));
                        randomIcon.setVisibility(View.VISIBLE);
                        typeInfoText.setText(context.getString(R.string.group_rule_tips_random));
                        changeTypeText.setText(context.getString(R.string.group_change_normal));
                    } else {
                        totalMoneyText.setText(context.getString(R.string.group_money_every));
                        randomIcon.setVisibility(View.GONE);
                        typeInfoText.setText(context.getString(R.string.group_rule_tips_normal));
                        changeTypeText.setText(context.getString(R.string.group_change_random));
                    }
                    changeTypeText.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        if (view.getId() == R.id.layout_members) {
            // The snapshot is taken only in group mode, so the locked exclusive count of 1 never
            // replaces the saved group values.
            if (!singleMemberMode) {
                savedAmount = moneyAmountEdit.getText().toString();
                savedCount = moneyCountEdit.getText().toString();
            }
            Intent intent = new Intent(context, RPGroupMemberActivity.class);
            intent.putExtra("group_id", packetInfo.toGroupId);
            intent.putParcelableArrayListExtra("group_members", groupMembers);
            // The picker's result comes back in onActivityResult under request code 1.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads back the info that newInstance stored under "money_info"; without arguments
        // packetInfo is not set here.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            packetInfo = getArguments().getParcelable("money_info");
        }
    }
}
