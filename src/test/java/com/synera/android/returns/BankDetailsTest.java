/*
 * Exercises the refund bank-details form in two places: the standalone form reached from the
 * orders screen's pending returns tab, and the refund page inside a new return's pager. The
 * helpers pick a bank and then a branch, waiting for the branch list to load and for the IFSC
 * field to fill with 11 characters, and they read or write fields by id. Results are checked
 * against the JSON stores of TestSupport.server(): the return's bank_details object and the
 * per-user bank_details entry. The last test walks the client-side validation messages in turn and
 * then a server-side rejection.
 */
package com.synera.android.returns;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.synera.android.R;
import com.synera.android.testing.TestSupport;
import com.synera.android.ui.activities.BankFormActivity;
import com.synera.android.ui.activities.OrdersActivity;
import com.synera.android.ui.activities.ReturnProductsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: bank details for a refund, from a pending return and inside a new return. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp") // room for every pending return
public class BankDetailsTest {

    @Before
    public void setUp() {
        // Each test begins from the same starting state; the tests that use bankForm() sign in
        // user 0 inside it.
        TestSupport.fresh();
    }

    /** The bank form a pending return's Add Bank Details button opens. */
    private static Activity bankForm() {
        // Signs in user 0 and opens the orders screen directly on its pending returns tab through
        // the target extra.
        TestSupport.signIn(0);
        Activity orders = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), OrdersActivity.class)
                .putExtra("target", "pending_returns"));
        // The list loads asynchronously, so the first Add Bank Details button is clicked only
        // after that text appears.
        Screens.waitFor(() -> TestSupport.texts(orders).contains("Add Bank Details"));
        Screens.withText(orders, "Add Bank Details").get(0).performClick();
        Activity form = TestSupport.next(orders);
        assertTrue(form instanceof BankFormActivity);
        Spinner banks = form.findViewById(R.id.bankNameSearchableSpinner);
        // Returns only once the bank spinner holds more than two entries, so callers can pick a
        // bank straight away.
        Screens.waitFor(() -> banks.getCount() > 2);
        return form;
    }

    private static void pickBranch(View form, String bank, String branch) {
        // Choosing the bank loads its branches. The branch is picked only after it appears among
        // the spinner's items. The method returns when the IFSC field holds exactly 11 characters,
        // filled in for the chosen branch.
        Screens.pick((Spinner) form.findViewById(R.id.bankNameSearchableSpinner), bank);
        Spinner branches = form.findViewById(R.id.branchNameSearchableSpinner);
        Screens.waitFor(() -> IntStream.range(0, branches.getCount()).anyMatch(i -> branches.getItemAtPosition(i).equals(branch)));
        Screens.pick(branches, branch);
        Screens.waitFor(() -> ((EditText) form.findViewById(R.id.ifscCodeEditText)).length() == 11);
    }

    /**
     * Replaces the field's whole text, so passing an empty string clears it.
     */
    private static void type(View form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /**
     * Reads the current text of the EditText with this id under the given root view.
     */
    private static String text(View form, int field) {
        return ((EditText) form.findViewById(field)).getText().toString();
    }

    /**
     * Looks up the user's entry in the server's bank_details store by user id; Gson gives null
     * when no entry was saved, which the last test asserts.
     */
    private static JsonObject savedBank(String uid) {
        return TestSupport.server().store("bank_details").getAsJsonObject().getAsJsonObject(uid);
    }

    @Test
    public void aPendingReturnGetsTheBankAccountForItsRefund() {
        Activity form = bankForm();
        // The decor view is the root from which the helpers find the form's fields.
        View root = form.getWindow().getDecorView();
        // Picking the branch fills the IFSC code by itself, and that code is checked before the
        // rest is typed.
        pickBranch(root, "State Bank of India", "Koramangala");
        assertEquals("SBIN0012345", text(root, R.id.ifscCodeEditText));
        type(root, R.id.accountNumberEditText, "30012345678");
        type(root, R.id.accountHolderNameEditText, "Asha Rao");
        TestSupport.tap(form.findViewById(R.id.submit_rippleview));
        // Submission finishes asynchronously. The test waits until some activity has been started,
        // then consumes it, expecting the orders screen back on pending returns.
        Screens.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent pending = shadowOf(form).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), pending.getComponent().getClassName());
        assertEquals("pending_returns", pending.getStringExtra("target"));

        // Stored return 5002 now carries the chosen branch and account, and the same IFSC is also
        // kept as the user's own bank details.
        JsonObject bank = Screens.storedReturn("asha@example.com", 5002).getAsJsonObject("bank_details");
        assertEquals("Koramangala", bank.get("branch").getAsString());
        assertEquals("30012345678", bank.get("account_number").getAsString());
        assertEquals("SBIN0012345", savedBank("asha@example.com").get("ifsc_code").getAsString());
    }

    @Test
    public void savedBankDetailsAreOfferedAndChangedOnTheWay() {
        // User 1 has bank details on record, so the refund page of a new return on order 1003
        // arrives prefilled, as the assertions below show.
        TestSupport.signIn(1);
        Activity selection = StartReturnTest.returnSelection("1003", "SYN1003", 0);
        Screens.views(selection, R.id.selectProductRadioButton).get(0).performClick();
        TestSupport.tap(selection.findViewById(R.id.returnProductRippleView));
        Activity details = TestSupport.next(selection);
        // The pager's fragments are reached through the static adapter: page 0 holds the product's
        // reason and page 1 the refund form.
        View product = ReturnProductsDetailActivity.mReturnsViewPagerAdapter.getItem(0).getView();
        Screens.pick((Spinner) product.findViewById(R.id.orderCancelReasonSpinner), "Size does not fit");
        TestSupport.tap(product.findViewById(R.id.next_ripple_view));
        View refund = ReturnProductsDetailActivity.mReturnsViewPagerAdapter.getItem(1).getView();
        // Prefilling is asynchronous; the IFSC field taking the saved code marks it as done.
        Screens.waitFor(() -> "FDRL0001020".equals(text(refund, R.id.ifscCodeEditText)));
        assertEquals("Federal Bank", ((Spinner) refund.findViewById(R.id.bankNameSearchableSpinner)).getSelectedItem());
        assertEquals("Kochi Main", ((Spinner) refund.findViewById(R.id.branchNameSearchableSpinner)).getSelectedItem());
        assertEquals("10200100345678", text(refund, R.id.accountNumberEditText));
        assertEquals("Ravi Menon", text(refund, R.id.accountHolderNameEditText));

        // The branch spinner's Load More entry is picked first; pickBranch then waits until the
        // wanted branch shows among the items before choosing it.
        Screens.pick((Spinner) refund.findViewById(R.id.branchNameSearchableSpinner), "Load More");
        pickBranch(refund, "Federal Bank", "Thrissur Round South");
        type(refund, R.id.accountNumberEditText, "11450100099887");
        type(refund, R.id.accountHolderNameEditText, "Ravi Menon");
        TestSupport.tap(refund.findViewById(R.id.next_ripple_view));
        // Moving on from the refund page starts the next activity. By then the new branch's IFSC
        // is saved for the user, and the latest return carries the new branch.
        Screens.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals("FDRL0001145", savedBank("ravi@example.com").get("ifsc_code").getAsString());
        assertEquals("Thrissur Round South", Screens.lastReturn("ravi@example.com").getAsJsonObject("bank_details").get("branch").getAsString());
    }

    @Test
    public void theFormRefusesIncompleteOrMismatchedDetails() {
        Activity form = bankForm();
        View root = form.getWindow().getDecorView();
        View submit = form.findViewById(R.id.submit_rippleview);
        // With no bank chosen, the submit fails on the bank message before any other field is
        // checked.
        TestSupport.tap(submit);
        assertEquals("Bank name is mandatory", Screens.toast());
        pickBranch(root, "State Bank of India", "Koramangala");
        // Each row gives IFSC, account number, holder name and the expected toast. Every row sets
        // all three fields, so each row isolates one fault. For example, the second row's code has
        // 10 characters and fails the 11-character rule. The third row has a digit among its first
        // four characters. The last row's account number has 10 digits.
        String[][] cases = {
                {"", "30012345678", "Asha Rao", "IFSC code is mandatory"},
                {"SBIN001234", "30012345678", "Asha Rao", "IFSC code must be 11 digits"},
                {"SB1N0012345", "30012345678", "Asha Rao", "First 4 character of IFSC code should be alphabets"},
                {"SBIN0012345", "", "Asha Rao", "Account number is mandatory"},
                {"SBIN0012345", "30012345678", "", "Account holder's name is mandatory"},
                {"SBIN0012345", "3001234567", "Asha Rao", "Account Number must be 11 Digits"},
        };
        for (String[] c : cases) {
            type(root, R.id.ifscCodeEditText, c[0]);
            type(root, R.id.accountNumberEditText, c[1]);
            type(root, R.id.accountHolderNameEditText, c[2]);
            TestSupport.tap(submit);
            assertEquals(c[3], Screens.toast());
        }
        // The server checks the code against the branch.
        type(root, R.id.ifscCodeEditText, "SBIN0005678");
        type(root, R.id.accountNumberEditText, "30012345678");
        type(root, R.id.accountHolderNameEditText, "Asha Rao");
        // This code passes every client check, so the request reaches the server, which rejects
        // it. Nothing is saved for the user, and the return's bank_details stays JSON null.
        TestSupport.tap(submit);
        Screens.waitFor(() -> "The IFSC code does not match the branch".equals(Screens.toast()));
        assertNull(savedBank("asha@example.com"));
        assertTrue(Screens.storedReturn("asha@example.com", 5002).get("bank_details").isJsonNull());
    }
}
