/*
 * Uploads a local file under a key, failing with AwsException.
 */
package com.torsara.common.aws;

import java.io.File;

public interface IS3Client {
    void upload(String key, File file) throws AwsException;
}
