// Stand-in for PayU's Params (not served): the extra parameters of one payment.
package com.payu.sdk;

import java.util.HashMap;

public class Params extends HashMap<String, String> {
}
