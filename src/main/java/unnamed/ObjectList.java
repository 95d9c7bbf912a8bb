/*
 * Growable list of non-null objects whose elements array and size are read directly by callers
 * such as MessageBox. When the list is full, capacity grows by growthPercent, 75 by default: 10
 * becomes 17, then 29. If the percentage adds nothing, as for a capacity of 1, capacity grows by
 * one instead.
 */
package unnamed;

public final class ObjectList
{

    Object[] elements;
    int size;
    private int growthPercent;

    public ObjectList()
    {
        this(10, 75);
    }

    private ObjectList(int elCount, int growth)
    {
        elements = new Object[elCount];
        growthPercent = growth;
    }

    public final void add(Object object)
    {
        if(object == null)
            throw new IllegalArgumentException("ArrayList cannot contain null.");

        if(size >= elements.length)
        {
            int newCap;
            int oldCap = elements.length;
            if(oldCap + (oldCap * growthPercent) / 100 != oldCap)
                newCap = oldCap + oldCap * growthPercent / 100;
            else
                newCap = oldCap + 1;
            Object[] temp = new Object[newCap];
            System.arraycopy(elements, 0, temp, 0, size);
            elements = temp;
        }
        elements[size] = object;
        size++;
    }
 
}
