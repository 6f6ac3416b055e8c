package unnamed;

public final class PassThroughProcessor implements Interceptor {

  /**
   * Single shared instance; the private constructor prevents any other.
   */
  public static final PassThroughProcessor INSTANCE = new PassThroughProcessor();

  private PassThroughProcessor() {
  }

  @Override
  public final Request process(Request request) {
    RequestHelper.prepareRequest(request);
    return request;
  }

}
