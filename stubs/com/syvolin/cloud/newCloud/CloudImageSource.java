// TEMP shared (part "services"): a minimal stand-in for the first-commit CloudImageSource.kt of part "image",
// only the type CloudFacade names. The lead drops this file at merge.
package com.syvolin.cloud.newCloud;

public interface CloudImageSource {
}
