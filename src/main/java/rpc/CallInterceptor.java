/*
 * A core.Call that wraps a delegate call with matching request and response types.
 */
package rpc;

public interface CallInterceptor<Request, Response> extends core.Call<Request, Response> {
    CallInterceptor<Request, Response> wrap(core.Call<Request, Response> delegate);
}
