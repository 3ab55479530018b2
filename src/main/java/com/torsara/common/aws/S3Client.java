/*
 * Uploads files to the bucket named by the connect data, using an S3 client in the US West 2
 * region that pulls credentials from CredentialsProvider and honours the JVM proxy settings.
 * upload starts a transfer and blocks the caller on a latch until the transfer listener reports
 * completion, cancellation, failure or an error. A failure is converted to an AwsException; an
 * expired token triggers a credentials refresh and a retry of the same upload, and any other code
 * is rethrown.
 */
package com.torsara.common.aws;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class S3Client implements IS3Client {

    private final IConnectDataProvider _connectDataProvider;
    private final CredentialsProvider _credentialsProvider;
    private final AmazonS3Client _s3Client;
    private final TransferUtility _transferUtility;

    @Inject
    public S3Client(Context context, IConnectDataProvider connectDataProvider, CredentialsProvider credentialsProvider) {
        _connectDataProvider = connectDataProvider;
        _credentialsProvider = credentialsProvider;

        ClientConfiguration config = new ClientConfiguration();
        AwsUtils.setProxy(config);

        _s3Client = new AmazonS3Client(credentialsProvider, config);
        _s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
        _transferUtility = new TransferUtility(_s3Client, context);
    }

    @Override
    public void upload(String key, File file) throws AwsException {
        // Released by whichever listener callback ends the transfer; the caller waits on it.
        CountDownLatch doneLatch = new CountDownLatch(1);
        // Shared with the listener callbacks so the exception they record is visible to the caller
        // after the latch opens.
        UploadResult result = new UploadResult();
        String bucketName = _connectDataProvider.getUploadDomainName();

        TransferObserver observer = _transferUtility.upload(bucketName, key, file);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState transferState) {
                if (transferState == TransferState.COMPLETED) {
                    doneLatch.countDown();
                } else if (transferState == TransferState.CANCELED || transferState == TransferState.FAILED) {
                    // Keeps an error already reported by onError instead of replacing it with the
                    // generic state message.
                    if (result.getException() == null) {
                        result.setException(new Exception("Upload ended in state " + transferState));
                    }
                    doneLatch.countDown();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                // Set unconditionally, so it replaces an earlier generic state message with the
                // more specific reported exception.
                result.setException(ex);
                doneLatch.countDown();
            }
        });

        try {
            doneLatch.await();
        } catch (InterruptedException e) {
            throw new InterruptedAwsException();
        }
        Exception exception = result.getException();

        if (exception != null) {
            AwsException awsException = AwsUtils.newException(exception);
            // Refreshes the connect data, blocking until that succeeds, then uploads again; the
            // retry recurses for as long as the error stays ExpiredToken.
            if ("ExpiredToken".equals(awsException.getErrorCode())) {
                _credentialsProvider.refresh();
                upload(key, file);
            } else {
                throw awsException;
            }
        }
    }

    private static class UploadResult {
        private Exception _exception;

        public Exception getException() {
            return _exception;
        }

        public void setException(Exception exception) {
            _exception = exception;
        }
    }
}
