/*
 * Sends a profile call through the inherited send, using the stored channel and session. The
 * profile becomes the payload, while a default profile request stamped with the session token
 * travels in the profile token callback with session, context and options.
 */
package rpc;

import client.ClientContext;

import org.apache.http.concurrent.FutureCallback;

public class ProfileRpc extends AbstractRpc<user.Profile, user.ProfileResult> {
    public transport.Channel channel;
    public Session session;
    public ClientContext context;

    /**
     * Channel, session and context are passed to util.Checks.notNull; because they are public
     * fields, callers can still replace them after construction.
     */
    public ProfileRpc(transport.Channel channel2, Session session2, ClientContext context2, String grpcApiName, transport.Config config, serialization.Serializer serializer, core.Deserializer deserializer, user.Profile profile) {
        super(grpcApiName, config, serializer, deserializer, profile);
        util.Checks.notNull(channel2);
        util.Checks.notNull(session2);
        util.Checks.notNull(context2);
        this.channel = channel2;
        this.session = session2;
        this.context = context2;
    }

    @Override
    public void execute(user.Profile profile, FutureCallback<user.ProfileResult> callback) {
        util.SessionGuard.check(this.session, this.context);
        userapi.UserProtos.ProfileRequest profileRequest = userapi.UserProtos.ProfileRequest.defaultInstance();
        send(channel, null, userapi.UserConverters.fromProfile(profile), session, new transport.ProfileTokenCallback(api.AuthRequests.getInstance().withToken(profileRequest, session.getToken()), session, context, options), callback);
    }
}
