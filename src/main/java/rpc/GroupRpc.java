/*
 * Sends a group call in the same way as the other RPC classes here: a session guard, then the
 * converted group as payload, with a token-bearing default request carried in a group token
 * callback.
 */
package rpc;

import client.ClientContext;

import org.apache.http.concurrent.FutureCallback;

public class GroupRpc extends AbstractRpc<group.Group, group.GroupResult> {
    public transport.Channel channel;
    public Session session;
    public ClientContext context;

    /**
     * Channel, session and context are stored only after each passes util.Checks.notNull; group is
     * handed to the superclass with the name, config and serializers.
     */
    public GroupRpc(transport.Channel channel2, Session session2, ClientContext context2, String grpcApiName, transport.Config config, serialization.Serializer serializer, core.Deserializer deserializer, group.Group group) {
        super(grpcApiName, config, serializer, deserializer, group);
        util.Checks.notNull(channel2);
        util.Checks.notNull(session2);
        util.Checks.notNull(context2);
        this.channel = channel2;
        this.session = session2;
        this.context = context2;
    }

    @Override
    public void execute(group.Group group, FutureCallback<group.GroupResult> callback) {
        util.SessionGuard.check(this.session, this.context);
        api.GroupProtos.GroupRequest checkpointRequest = api.GroupProtos.GroupRequest.defaultInstance();
        send(channel, null, api.GroupConverters.fromGroup(group), session, new transport.GroupTokenCallback(api.AuthRequests.getInstance().withToken(checkpointRequest, session.getToken()), session, context, options), callback);
    }
}
