package unnamed;

/**
 * Single abstract method, so a lambda or method reference can implement it.
 */
public interface StringHasher {

    /**
     * 转换给定的字符串
     * @param oldString 要转换的字符串
     * @return 转换后的字符串
     */
    String map(String oldString);
}
