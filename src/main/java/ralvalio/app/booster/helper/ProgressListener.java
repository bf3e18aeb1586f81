/*
 * Callback interface that receives a single float progress value.
 */
package ralvalio.app.booster.helper;

public interface ProgressListener {

    void onProgressChanged(float value);
}
