/*
 * Sends an account call over a transport channel. It checks the session first, then sends the
 * converted account as the payload, and the caller's callback receives the result. A default
 * account request carrying the session token travels inside an account token callback.
 */
package rpc;

import client.ClientContext;

import org.apache.http.concurrent.FutureCallback;

public class AccountRpc extends AbstractRpc<user.Account, user.AccountResult> {
    public transport.Channel channel;
    public Session session;
    public ClientContext context;

    /**
     * Channel, session and context are each passed to util.Checks.notNull before being stored; the
     * remaining arguments, including profile, go to the superclass.
     */
    public AccountRpc(transport.Channel channel2, Session session2, ClientContext context2, String grpcApiName, transport.Config config, serialization.Serializer serializer, core.Deserializer deserializer, user.Account profile) {
        super(grpcApiName, config, serializer, deserializer, profile);
        util.Checks.notNull(channel2);
        util.Checks.notNull(session2);
        util.Checks.notNull(context2);
        this.channel = channel2;
        this.session = session2;
        this.context = context2;
    }

    @Override
    public void execute(user.Account account, FutureCallback<user.AccountResult> callback) {
        util.SessionGuard.check(this.session, this.context);
        userapi.UserProtos.AccountRequest accountRequest = userapi.UserProtos.AccountRequest.defaultInstance();
        send(channel, null, userapi.UserConverters.fromAccount(account), session, new transport.AccountTokenCallback(api.AuthRequests.getInstance().withToken(accountRequest, session.getToken()), session, context, options), callback);
    }
}
