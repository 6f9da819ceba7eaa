/*
 * Robolectric tests that drive the wallet, recharge, withdraw and history screens and check them
 * against StubServer accounts. Most tests sign in a user, start a screen from an Intent whose
 * extras seed it, click views and wait on conditions. They then compare screen text, the last
 * toast, the intents that clicks started, and the account's balance, recharges and withdrawals.
 * Paged lists are loaded by scrolling far down and advancing the main looper. Payments end either
 * in the Alipay stub's unpaid answer or in WeChat responses delivered by starting
 * WXPayEntryActivity.
 */
package com.quaberel.xigua;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaberel.xigua.ui.activity.HistoryActivity;
import com.quaberel.xigua.ui.activity.RechargeActivity;
import com.quaberel.xigua.ui.activity.WalletActivity;
import com.quaberel.xigua.ui.activity.WithdrawActivity;
import com.quaberel.xigua.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wallet, recharge, withdraw and history.
 */
public class WalletTest extends AppTestCase {

    private static RecyclerView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void walletShowsBalanceAndReceivedPocketsPageByPage() {
        signIn("code-j18");
        WalletActivity wallet = start(WalletActivity.class, new Intent());
        RecyclerView history = list(wallet, R.id.wallet_rv_history);
        // Pages hold 20 rows; this account's list reaches 25 after the next load, so the second
        // page adds 5.
        waitFor("the first page", () -> history.getAdapter() != null && history.getAdapter().getItemCount() == 20);
        // The balance is shown in float form, so it reads "50.0" rather than two decimals.
        waitFor("the balance", () -> "50.0".equals(text(wallet, R.id.wallet_tv_balance)));

        // Scrolling far past the end brings the last row into view, and idleFor then advances the
        // paused main looper three seconds so the scroll and the next-page load can run before the
        // wait.
        history.smoothScrollBy(0, 100000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the second page", () -> history.getAdapter().getItemCount() == 25);

        wallet.findViewById(R.id.wallet_iv_withdraw).performClick();
        Intent withdraw = next(wallet);
        assertEquals(WithdrawActivity.class.getName(), withdraw.getComponent().getClassName());
        // The balance travels as a float extra; the 0 default would fail this check if the extra
        // were missing.
        assertEquals(50.0f, withdraw.getFloatExtra("withdraw_balance", 0), 0.001f);
        wallet.findViewById(R.id.wallet_iv_recharge).performClick();
        assertEquals(RechargeActivity.class.getName(), next(wallet).getComponent().getClassName());
    }

    @Test
    public void walletWithoutRedPocketsShowsTheEmptyView() {
        // Clearing the received list before the screen starts leaves the account with no red
        // pockets, so the first load comes back empty.
        signIn("code-empty").received.clear();
        WalletActivity wallet = start(WalletActivity.class, new Intent());
        waitFor("the empty view", () -> wallet.findViewById(R.id.emptyView_ll_empty).getVisibility() == View.VISIBLE);
        // The list is hidden, not merely empty, while the empty view shows.
        assertEquals(View.GONE, wallet.findViewById(R.id.wallet_rv_history).getVisibility());
    }

    @Test
    public void rechargeAmountRules() {
        // No user is signed in, and every check below is made right after its click or typing,
        // with no waitFor.
        RechargeActivity recharge = start(RechargeActivity.class, new Intent());
        assertEquals("0.0", text(recharge, R.id.recharge_edt_count));
        // Input is cut to two decimals, so "8.999" leaves "8.99".
        type(recharge, R.id.recharge_edt_count, "8.999");
        assertEquals("8.99", text(recharge, R.id.recharge_edt_count));
        // A lone "." gets a leading zero.
        type(recharge, R.id.recharge_edt_count, ".");
        assertEquals("0.", text(recharge, R.id.recharge_edt_count));
        // After a leading zero the typed "7" is dropped, so "07" leaves "0".
        type(recharge, R.id.recharge_edt_count, "07");
        assertEquals("0", text(recharge, R.id.recharge_edt_count));
        // A zero amount is refused with the prompt and the field is reset to "0.00"; an empty
        // field below gets the same reset.
        recharge.findViewById(R.id.recharge_btn_submit).performClick();
        assertEquals("请输入充值金额", lastToast());
        assertEquals("0.00", text(recharge, R.id.recharge_edt_count));
        type(recharge, R.id.recharge_edt_count, "");
        recharge.findViewById(R.id.recharge_btn_submit).performClick();
        assertEquals("0.00", text(recharge, R.id.recharge_edt_count));
    }

    @Test
    public void alipayRechargeIsOrderedAndComesBackUnpaid() {
        StubServer.User user = signIn("code-alipay");
        // The preset amount comes in as a float extra and is shown as "12.5".
        RechargeActivity recharge = start(RechargeActivity.class, new Intent().putExtra("INTENT_RECHARGE_COUNT", 12.5f));
        assertEquals("12.5", text(recharge, R.id.recharge_edt_count));
        recharge.findViewById(R.id.recharge_btn_submit).performClick();
        // The PayTask stub always answers resultStatus 4000, which the screen reports as this
        // toast.
        waitFor("the payment's answer", () -> "充值未完成".equals(lastToast()));
        // The order is still recorded, its amount as the string "12.5", while the balance stays
        // 50.00. compareTo is used because BigDecimal.equals also compares scale, so 50.0 would
        // not equal 50.00.
        assertEquals(1, user.recharges.size());
        assertEquals("12.5", user.recharges.get(0).get("amount"));
        assertEquals(0, new BigDecimal("50.00").compareTo(user.balance));

        recharge.findViewById(R.id.layout_toolbar_iv_right).performClick();
        Intent history = next(recharge);
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        // Type 2 selects recharge history, which the history test below titles 充值历史; the withdraw
        // screen passes 1.
        assertEquals(2, history.getIntExtra("withdraw_recharge_type", 0));
        recharge.findViewById(R.id.recharge_tv_helpService).performClick();
        assertEquals("tel:0755-55501234", next(recharge).getDataString());
    }

    @Test
    public void wechatRechargeGoesToWechatAndItsAnswerIsShown() {
        StubServer.User user = signIn("code-wxpay");
        RechargeActivity recharge = start(RechargeActivity.class, new Intent().putExtra("INTENT_RECHARGE_COUNT", 5f));
        // Without WeChat installed the first submit only shows a toast, so the single recharge
        // counted below comes from the second submit.
        recharge.findViewById(R.id.recharge_rb_wechat).performClick();
        recharge.findViewById(R.id.recharge_btn_submit).performClick();
        assertEquals("尚未安装微信，请先安装微信", lastToast());

        install("com.tencent.mm");
        recharge.findViewById(R.id.recharge_btn_submit).performClick();
        // The order is answered asynchronously, so the test waits until an activity start is
        // queued before reading it.
        waitFor("WeChat Pay", () -> shadowOf(recharge).peekNextStartedActivity() != null);
        Intent pay = next(recharge);
        assertEquals("com.tencent.mm", pay.getComponent().getPackageName());
        assertEquals(5, pay.getIntExtra("_wxapi_command_type", 0));
        assertEquals(1, user.recharges.size());

        // The cancel is delivered first because a paid answer finishes the recharge screen.
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        start(WXPayEntryActivity.class, fromWechat(WXPayEntryActivity.class, cancelled));
        idle();
        assertEquals("您已取消充值", lastToast());
        assertFalse(recharge.isFinishing());

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        start(WXPayEntryActivity.class, fromWechat(WXPayEntryActivity.class, paid));
        idle();
        assertEquals("充值成功", lastToast());
        assertTrue(recharge.isFinishing());
    }

    /**
     * Starts the withdraw screen with only a balance extra; the immediate "50.0" check below
     * relies on the screen reading its balance from this float.
     */
    private static WithdrawActivity withdrawScreen(float balance) {
        return start(WithdrawActivity.class, new Intent().putExtra("withdraw_balance", balance));
    }

    @Test
    public void withdrawLowersTheBalanceOrIsRefusedPastIt() {
        StubServer.User user = signIn("code-j20");
        WithdrawActivity withdraw = withdrawScreen(50f);
        assertEquals("50.0", text(withdraw, R.id.withdraw_tv_balance));
        type(withdraw, R.id.withdraw_edt_name, "张三");
        type(withdraw, R.id.withdraw_edt_account, "zhangsan@alipay.example");
        // 80 is over the 50 balance, so the request is refused, the balance stays 50.00 and the
        // screen stays open.
        type(withdraw, R.id.withdraw_edt_count, "80");
        withdraw.findViewById(R.id.withdraw_btn_submit).performClick();
        waitFor("the refusal", () -> "余额不足，无法提现".equals(lastToast()));
        assertEquals(0, new BigDecimal("50.00").compareTo(user.balance));
        assertFalse(withdraw.isFinishing());

        // 20 is accepted: 50 - 20 leaves 30.00, and the record gets type 2 for the default method.
        type(withdraw, R.id.withdraw_edt_count, "20");
        withdraw.findViewById(R.id.withdraw_btn_submit).performClick();
        waitFor("the withdrawal", withdraw::isFinishing);
        assertEquals("提现申请已提交", lastToast());
        assertEquals(0, new BigDecimal("30.00").compareTo(user.balance));
        assertEquals(2, user.withdrawals.get(0).get("type"));

        // A fresh screen gets the new balance of 30; withdrawing 10 more leaves 20.00.
        WithdrawActivity wechat = withdrawScreen(30f);
        wechat.findViewById(R.id.withdraw_rb_wechat).performClick();
        type(wechat, R.id.withdraw_edt_name, "张三");
        type(wechat, R.id.withdraw_edt_account, "13800000000");
        type(wechat, R.id.withdraw_edt_count, "10");
        wechat.findViewById(R.id.withdraw_btn_submit).performClick();
        waitFor("the WeChat withdrawal", wechat::isFinishing);
        assertEquals(0, new BigDecimal("20.00").compareTo(user.balance));
        // get(0) now reads type 1 where it read 2 before, so the newest withdrawal is the first
        // record and the WeChat method gives type 1.
        assertEquals(1, user.withdrawals.get(0).get("type"));

        wechat.findViewById(R.id.layout_toolbar_iv_right).performClick();
        Intent history = next(wechat);
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(1, history.getIntExtra("withdraw_recharge_type", 0));
    }

    @Test
    public void withdrawNeedsAnAmountNameAndAccount() {
        // Checks run in order: the amount first, then name and account together; a lone "." counts
        // as no amount.
        WithdrawActivity withdraw = withdrawScreen(50f);
        withdraw.findViewById(R.id.withdraw_btn_submit).performClick();
        assertEquals("请输入提现金额", lastToast());
        type(withdraw, R.id.withdraw_edt_count, "5");
        withdraw.findViewById(R.id.withdraw_btn_submit).performClick();
        assertEquals("请填写姓名和账号", lastToast());
        type(withdraw, R.id.withdraw_edt_count, ".");
        withdraw.findViewById(R.id.withdraw_btn_submit).performClick();
        assertEquals("请输入提现金额", lastToast());
    }

    @Test
    public void historyListsTheUsersRecordsTwentyAPageOrTheEmptyView() {
        StubServer.User user = signIn("code-j21");
        // These 25 withdrawals are added straight to the account, all with state 2 (shown as 提现成功)
        // and distinct add_time values.
        for (int i = 0; i < 25; i++) {
            Map<String, Object> record = new HashMap<>();
            record.put("price", "1.00");
            record.put("amount", "1.00");
            record.put("add_time", 1700000000L + i);
            record.put("state", 2);
            record.put("type", 1);
            user.withdrawals.add(record);
        }
        HistoryActivity withdrawals = start(HistoryActivity.class, new Intent().putExtra("withdraw_recharge_type", 1));
        RecyclerView rows = list(withdrawals, R.id.history_rv_history);
        // 20 of the 25 come on the first page; the scroll below loads the last 5.
        waitFor("page 1", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20);
        assertEquals("提现成功", ((TextView) row(rows, 0).findViewById(R.id.item_history_tv_state)).getText().toString());
        // Price and amount are both "1.00", so the row reads 1.00元 whichever of them it shows.
        assertEquals("1.00元", ((TextView) row(rows, 0).findViewById(R.id.item_history_tv_count)).getText().toString());
        rows.smoothScrollBy(0, 100000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("page 2", () -> rows.getAdapter().getItemCount() == 25);

        // The same user has no recharges, since only withdrawals were added, so type 2 shows the
        // empty view under the recharge-history title.
        HistoryActivity recharges = start(HistoryActivity.class, new Intent().putExtra("withdraw_recharge_type", 2));
        waitFor("the empty view", () -> recharges.findViewById(R.id.emptyView_ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("充值历史", text(recharges, R.id.layout_toolbar_tv_title));
    }
}
