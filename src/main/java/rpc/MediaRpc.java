/*
 * Sends a media call. It checks the session against the client context, converts the media into
 * the payload, and passes a media token callback holding commitRequest with the session token.
 */
package rpc;

import client.ClientContext;

import org.apache.http.concurrent.FutureCallback;

public class MediaRpc extends AbstractRpc<media.Media, media.MediaResult> {
    public transport.Channel channel;
    public Session session;
    public ClientContext context;

    public MediaRpc(transport.Channel channel2, Session session2, ClientContext context2, String grpcApiName, transport.Config config, serialization.Serializer serializer, core.Deserializer deserializer, media.Media media) {
        super(grpcApiName, config, serializer, deserializer, media);
        util.Checks.notNull(channel2);
        util.Checks.notNull(session2);
        util.Checks.notNull(context2);
        this.channel = channel2;
        this.session = session2;
        this.context = context2;
    }

    @Override
    public void execute(media.Media media, FutureCallback<media.MediaResult> callback) {
        util.SessionGuard.check(this.session, this.context);
        api.MediaProtos.MediaRequest commitRequest = api.MediaProtos.MediaRequest.defaultInstance();
        // The token is read from the session on each execute call, not at construction, so every
        // send uses whatever token the session holds at that moment.
        send(channel, null, api.MediaConverters.fromMedia(media), session, new transport.MediaTokenCallback(api.AuthRequests.getInstance().withToken(commitRequest, session.getToken()), session, context, options), callback);
    }
}
