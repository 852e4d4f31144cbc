/*
 * Sends a contact call. After the session guard, it converts the contact into the payload and
 * hands the channel, session, a token callback and the caller's callback to the inherited send.
 */
package rpc;

import client.ClientContext;

import org.apache.http.concurrent.FutureCallback;

public class ContactRpc extends AbstractRpc<client.Contact, client.ContactResult> {
    public transport.Channel channel;
    public Session session;
    public ClientContext context;

    public ContactRpc(transport.Channel channel2, Session session2, ClientContext context2, String grpcApiName, transport.Config config, serialization.Serializer serializer, core.Deserializer deserializer, client.Contact contact) {
        super(grpcApiName, config, serializer, deserializer, contact);
        util.Checks.notNull(channel2);
        util.Checks.notNull(session2);
        util.Checks.notNull(context2);
        this.channel = channel2;
        this.session = session2;
        this.context = context2;
    }

    @Override
    public void execute(client.Contact contact, FutureCallback<client.ContactResult> callback) {
        util.SessionGuard.check(this.session, this.context);
        api.ContactProtos.ContactRequest contactRequest = api.ContactProtos.ContactRequest.defaultInstance();
        // The token callback holds a default contact request stamped with the session's current
        // token, plus session, context and options; the second send argument is null.
        send(channel, null, api.ContactConverters.fromContact(contact), session, new transport.ContactTokenCallback(api.AuthRequests.getInstance().withToken(contactRequest, session.getToken()), session, context, options), callback);
    }
}
