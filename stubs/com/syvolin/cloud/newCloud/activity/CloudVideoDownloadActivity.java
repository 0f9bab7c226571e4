// TEMP shared (part "services"): a minimal stand-in for the first-commit activity/CloudVideoDownloadActivity of part "video",
// only the type the cloud graph (CloudComponent, DaggerCloudComponent) names. The lead drops this file at merge.
package com.syvolin.cloud.newCloud.activity;

public class CloudVideoDownloadActivity extends android.app.Activity {
}
