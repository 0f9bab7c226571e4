// TEMP shared (part "services"): a minimal stand-in for the first-commit fragment/CloudVideoFragment of part "video",
// only the type the cloud graph (CloudComponent, DaggerCloudComponent) names. The lead drops this file at merge.
package com.syvolin.cloud.newCloud.fragment;

public class CloudVideoFragment extends androidx.fragment.app.Fragment {
}
