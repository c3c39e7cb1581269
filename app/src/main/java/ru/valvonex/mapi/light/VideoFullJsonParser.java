/*
 * Turns a content-info response into a VideoFull through Jackson and logs each media file. A
 * payload with an "error" key is passed to Requester.checkErrors instead. The method name given at
 * construction only labels the logs and the error check.
 */
package ru.valvonex.mapi.light;

import ru.valvonex.logging.L;
import ru.valvonex.mapi.Requester;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.models.content.VideoFull;
import ru.valvonex.models.files.MediaFile;
import ru.valvonex.models.response.ErrorObject;

public class VideoFullJsonParser extends JsonResultParser<VideoFull> {
    /**
     * Method name used as the label in log output and in checkErrors.
     */
    private final String mMethod;

    public VideoFullJsonParser(String METHOD) {
        mMethod = METHOD;
    }

    /**
     * Returns null when no result was set; a payload with an "error" key goes to checkErrors, and
     * null is returned if that does not throw.
     */
    @Override
    public VideoFull parseResult() throws Exception {
        L.dTag("JSONRPC", "Answer: ", mResultJson);
        if (mResultJson != null) {
            final String jsonString = mResultJson.toString();
            if (jsonString != null && !mResultJson.has("error")) {
                final VideoFull result = JacksonJsoner.read(jsonString, VideoFull.class);
                L.dTag("VideoFull", "Files(" + mMethod + "):");
                // Each parsed media file is logged under the method name before the result is
                // returned.
                for (MediaFile f : result.files) {
                    L.dTag("VideoFull", f.toString());
                }
                return result;
            } else {
                Requester.checkErrors(JacksonJsoner.read(jsonString, ErrorObject.class), mMethod);
            }
        }
        return null;
    }
}
