package unnamed;

/**
 * 表示可接受一个值的操作的函数接口。
 *
 * <p>这是一个功能接口，其函数方法是{@link #accept(Object)}.
 *
 */
public interface Callback<T> {

    /**
     * 对给定参数执行此操作。
     * @param t 要接受的输入参数
     */
    void accept(T t);
}
