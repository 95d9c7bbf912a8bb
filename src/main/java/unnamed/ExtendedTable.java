/*
 * Adds nothing to IndexTable; implementers inherit the same indices constant.
 */
package unnamed;

interface ExtendedTable extends IndexTable
{
}
