/*
 * Implements the equals, indexOf and lastIndexOf logic of java.util.List for any list, comparing
 * elements in a null-aware way. Each helper uses an index loop when the list implements
 * RandomAccess and a list iterator otherwise, which avoids repeated get calls on linked lists.
 * newArrayList wraps ArrayList creation and copying from an iterator.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterators;

public final class ListUtils {

    /**
     * Returns true only when object is a List of the same size whose elements match pairwise in
     * order; a null object returns false.
     */
    static boolean listEquals(
            List<?> self,  @NullableDecl Object object) {
        Preconditions.checkNotNull(self); // 确保 self 不是空对象

        if (object == self) return true;

        // 非 List 类型，直接返回
        if (!(object instanceof List)) {
            return false;
        }

        List<?> that = (List<?>) object;
        int size = self.size();

        if (size != that.size()) {
            return false;
        }

        Iterator<?> selfIterator;
        Iterator<?> thatIterator;
        // Index access is used only when both lists are RandomAccess; if either is not, both lists
        // are walked with iterators.
        if ((self instanceof RandomAccess) && (that instanceof RandomAccess)) {
            // self 和 that 都支持随机访问
            for (int i = 0; i < size; i++) {
                if (!Objects.equal(self.get(i), that.get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            selfIterator = self.iterator();
            thatIterator = that.iterator();
        }
        return Iterators.elementsEqual(selfIterator, thatIterator);
    }

    static int listIndexOf(List<?> self, @NullableDecl Object object) {
        if (self instanceof RandomAccess) {
            return indexOfRandomAccess(self, object);
        } else {
            ListIterator<?> listIterator = self.listIterator();
            while (listIterator.hasNext()) {
                if (Objects.equal(object, listIterator.next())) {
                    // After next() returns the match, previousIndex() is that element's index; for
                    // example, a match on the first element gives 0.
                    return listIterator.previousIndex();
                }
            }
            return -1;
        }
    }

    private static int indexOfRandomAccess(
            List<?> list, @NullableDecl Object object) {
        int size = list.size();
        // Null is searched with == so equals is never called on null; otherwise the argument's
        // equals method is used.
        if (object == null) {
            for (int i = 0; i < size; i++) {
                if (list.get(i) == null) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                if (object.equals(list.get(i))) {
                    return i;
                }
            }
        }

        return -1;
    }

    static int listLastIndexOf(
            List<?> self, @NullableDecl Object object) {
        if (self instanceof RandomAccess) {
            return lastIndexOfRandomAccess(self, object);
        } else {
            // The iterator starts past the last element and walks backwards. After previous()
            // returns a match, nextIndex() is its index; for example, a match on the last of 4
            // elements gives 3.
            ListIterator<?> listIterator = self.listIterator(self.size());
            while (listIterator.hasPrevious()) {
                if (Objects.equal(object, listIterator.previous())) {
                    return listIterator.nextIndex();
                }
            }
            return -1;
        }
    }

    private static int lastIndexOfRandomAccess(
            List<?> list, @NullableDecl Object object) {
        if (object == null) {
            for (int i = (list.size() - 1); i >= 0; i--) {
                if (list.get(i) == null) {
                    return i;
                }
            }
        } else {
            for (int i = (list.size() - 1); i >= 0; i--) {
                if (object.equals(list.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

    /**
     * Consumes the iterator, which is exhausted afterwards.
     */
    public static <E> ArrayList<E> newArrayList(Iterator<? extends E> elements) {
        ArrayList<E> list = newArrayList();
        Iterators.addAll(list, elements);
        return list;
    }
}
