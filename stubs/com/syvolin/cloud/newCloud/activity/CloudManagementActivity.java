// TEMP shared: stand-in for the first-commit CloudManagementActivity (part "services" brings the
// real one in), which the cloud video screen starts. Dropped at merge.
package com.syvolin.cloud.newCloud.activity;

import com.syvolin.base.ui.BaseActivity;

public class CloudManagementActivity extends BaseActivity {
}
