package thirdparty.wechat;

/**
 * Test-only switch of the WeChat stand-in: makes its payments complete, as if the user had paid
 * in the WeChat app. Nothing outside the tests sets it.
 */
public final class WeChatPayForTests {
    private WeChatPayForTests() {
    }

    public static void setPaid(boolean paid) {
        WeChatClient.payCompletesForTest = paid;
    }
}
