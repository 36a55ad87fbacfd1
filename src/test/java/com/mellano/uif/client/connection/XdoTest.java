/*
 * Tests the Xdo field container: reading values by colon-separated paths through nested Xdos,
 * arrays and other objects; how dirty and transient marks behave through serialization, clone,
 * copy, merge and clear; and converting beans, maps, arrays and simple values to an Xdo and back.
 * Code, Kind and Order are bean types for the round trip, covering a reference value, an enum,
 * nested arrays and a map.
 */
package com.mellano.uif.client.connection;

import static org.junit.jupiter.api.Assertions.*;

import com.mellano.datatypes.IReferenceValueType;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.common.datatype.XdoDataPathOutPut;
import com.mellano.uif.common.datatype.XdoFactory;

import mellano.core.Money;
import mellano.core.util.VoUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class XdoTest
{
	/**
	 * Every Xdo in these tests comes from the factory RequestResponseMgr provides.
	 */
	private final XdoFactory factory = RequestResponseMgr.getXdoFactory();

	/** A value carried as text, rebuilt through its String constructor. */
	public static class Code implements IReferenceValueType
	{
		/**
		 * The only state; equals and hashCode use it, so a rebuilt Code compares equal by value.
		 */
		private final String m_Value;

		public Code(String value)
		{
			m_Value = value;
		}

		public String getValueAsString()
		{
			return m_Value;
		}

		public boolean equals(Object o)
		{
			return o instanceof Code && ((Code) o).m_Value.equals(m_Value);
		}

		public int hashCode()
		{
			return m_Value.hashCode();
		}
	}

	public enum Kind { SMALL, LARGE }

	/**
	 * A bean with one property per kind of value the conversion handles: text, int, date, money,
	 * reference value, enum, string array, nested beans and a map.
	 */
	public static class Order
	{
		private String m_Name;
		private int m_Count;
		private Date m_Created;
		private Money m_Price;
		private Code m_Code;
		private Kind m_Kind;
		private String[] m_Tags;
		private Order[] m_Lines;
		private HashMap<String, Object> m_Attrs;

		public String getName() { return m_Name; }
		public void setName(String v) { m_Name = v; }
		public int getCount() { return m_Count; }
		public void setCount(int v) { m_Count = v; }
		public Date getCreated() { return m_Created; }
		public void setCreated(Date v) { m_Created = v; }
		public Money getPrice() { return m_Price; }
		public void setPrice(Money v) { m_Price = v; }
		public Code getCode() { return m_Code; }
		public void setCode(Code v) { m_Code = v; }
		public Kind getKind() { return m_Kind; }
		public void setKind(Kind v) { m_Kind = v; }
		public String[] getTags() { return m_Tags; }
		public void setTags(String[] v) { m_Tags = v; }
		public Order[] getLines() { return m_Lines; }
		public void setLines(Order[] v) { m_Lines = v; }
		public HashMap<String, Object> getAttrs() { return m_Attrs; }
		public void setAttrs(HashMap<String, Object> v) { m_Attrs = v; }
	}

	@Test
	void valuesAndColonPathsAreReadFromNestedXdos()
	{
		Xdo customer = factory.createXdo("Customer");
		customer.setValue("City", "Bern");
		// A field set to null still counts as present, so containsField finds Customer:Zip.
		customer.setValue("Zip", null);
		Xdo order = factory.createXdo("Order");
		order.setValue("Name", "A-1");
		order.setValue("Customer", customer);

		assertEquals("A-1", order.getValue("Name"));
		assertEquals("Bern", order.getValue("Customer:City"));
		assertTrue(order.containsField("Customer:Zip"));
		assertFalse(order.containsField("Customer:Street"));
		// An unknown first segment fails the path just as an unknown last one does.
		assertFalse(order.containsField("Nobody:City"));

		XdoDataPathOutPut out = new XdoDataPathOutPut();
		// The value is null, but the out parameter shows whether the path found a field.
		assertNull(order.getValue("Customer:Zip", out));
		assertTrue(out.containsField());
		// fieldsNames lists the path's segments, and fieldsValues holds the object each step
		// reached, starting with the Customer Xdo.
		assertEquals(List.of("Customer", "Zip"), out.fieldsNames());
		assertSame(customer, out.fieldsValues()[0]);

		out = new XdoDataPathOutPut();
		order.getValue("Customer:Street", out);
		assertFalse(out.containsField());

		// a path through an Xdo array follows its first element
		order.setValue("Lines", new Xdo[] { customer });
		assertEquals("Bern", order.getValue("Lines:City"));
		// ... and an empty array, as from an empty list, gives null
		order.setValue("Lines", List.of());
		assertNull(order.getValue("Lines:City"));
	}

	@Test
	void pathsReachIntoValuesThatAreNotXdos()
	{
		Xdo holder = factory.createXdo("Holder");
		// a stored non-convertible value is walked by the core data path engine
		holder.setValue("Meta", new mellano.core.vo.VoMetaData("Name", null, null, "T", 2, "", "uif", ""));
		// The "T" given to the constructor is read back through the path Meta:TableName.
		assertEquals("T", holder.getValue("Meta:TableName"));
		assertTrue(holder.containsField("Meta:BackendId"));
		assertFalse(holder.containsField("Meta:Nothing"));
	}

	@Test
	void dirtyTransientAndCopyStateFollowTheFields() throws Exception
	{
		Xdo xdo = factory.createXdo("Order");
		xdo.setValue("Name", "A");
		xdo.setValue("Secret", "pw");
		Xdo child = factory.createXdo("Line");
		child.setValue("Qty", 1);
		xdo.setValue("Line", child);
		// A field that was just set is dirty; markFieldClean clears the mark for Name only.
		assertTrue(xdo.checkFieldDirty("Name"));
		xdo.markFieldClean("Name");
		// Secret is marked transient before the Xdo is serialized below.
		xdo.markFieldTransient("Secret", true);

		// transient fields stay behind when the Xdo travels; dirty marks travel with it
		Xdo read = (Xdo) VoUtil.deserializeVo(VoUtil.serializeVo(xdo));
		assertEquals("Order", read.getMetaDataName());
		assertFalse(read.containsField("Secret"));
		assertFalse(read.checkFieldDirty("Name"));
		assertTrue(read.checkFieldDirty("Line"));
		// A nested Xdo survives serialization and can still be read by path.
		assertEquals(1, read.getValue("Line:Qty"));

		// clone is deep: a change to the clone's child leaves the original alone
		Xdo cloned = (Xdo) xdo.clone();
		// The clone equals the original by field values before its child is changed.
		assertEquals(xdo, cloned);
		((Xdo) cloned.getValue("Line")).setValue("Qty", 2);
		assertEquals(1, xdo.getValue("Line:Qty"));

		// copyData keeps the metadata name and equal field values.
		Xdo copy = (Xdo) xdo.copyData();
		assertEquals("Order", copy.getMetaDataName());
		assertEquals(xdo, copy);

		// merge of dirty fields only: the clean Name is not taken, the target keeps its own fields
		Xdo target = factory.createXdo("Order");
		target.setValue("Name", "B");
		target.setValue("Other", "x");
		// With true only dirty fields are copied: Line is dirty and copied, while Name was marked
		// clean, so the target keeps "B".
		xdo.mergeData(target, true);
		assertEquals("B", target.getValue("Name"));
		assertEquals("x", target.getValue("Other"));
		assertEquals(1, target.getValue("Line:Qty"));

		xdo.clearField("Line");
		assertFalse(xdo.containsField("Line"));
		// Clearing a field removes both its value and its dirty mark.
		assertFalse(xdo.checkFieldDirty("Line"));
	}

	@Test
	void beanComesBackFromItsXdo()
	{
		Order line = new Order();
		line.setName("L1");
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("color", "red");
		Order order = new Order();
		order.setName("O1");
		order.setCount(3);
		order.setCreated(new Date(1234567L));
		order.setPrice(new Money(new BigDecimal("9.95"), "CHF"));
		order.setCode(new Code("X-7"));
		order.setKind(Kind.LARGE);
		order.setTags(new String[] { "a", "b" });
		order.setLines(new Order[] { line });
		order.setAttrs(attrs);

		// fromObject names the Xdo after the bean's class.
		Xdo xdo = Xdo.fromObject(order, factory);
		assertEquals(Order.class.getName(), xdo.getMetaDataName());
		// The enum is stored as its name, the Code as a nested value read through ValueAsString,
		// and the map's keys become fields.
		assertEquals("LARGE", xdo.getValue("Kind"));
		assertEquals("X-7", xdo.getValue("Code:ValueAsString"));
		assertEquals("red", xdo.getValue("Attrs:color"));

		// With null as the argument, toObject still gives back an Order, and every property,
		// nested line and map entry comes back equal.
		Order back = (Order) xdo.toObject(null);
		assertEquals("O1", back.getName());
		assertEquals(3, back.getCount());
		assertEquals(new Date(1234567L), back.getCreated());
		assertEquals(new Money(new BigDecimal("9.95"), "CHF"), back.getPrice());
		assertEquals(new Code("X-7"), back.getCode());
		assertEquals(Kind.LARGE, back.getKind());
		assertArrayEquals(new String[] { "a", "b" }, back.getTags());
		assertEquals("L1", back.getLines()[0].getName());
		assertEquals(attrs, back.getAttrs());
	}

	@Test
	void mapsArraysAndSimpleValuesRoundTrip()
	{
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("s", "v");
		map.put(7, "seven");
		Xdo mapXdo = Xdo.fromObject(map, factory);
		// a key that is not a String is stored under its text, with its value
		assertEquals("seven", mapXdo.getValue("7"));
		Map<?, ?> mapBack = (Map<?, ?>) mapXdo.toObject(null);
		assertEquals("v", mapBack.get("s"));
		// On the way back the key is the String "7", not the Integer 7.
		assertEquals("seven", mapBack.get("7"));

		// A primitive int[] comes back as int[], and a String[] comes back with its elements in
		// order.
		assertArrayEquals(new int[] { 1, 2 }, (int[]) Xdo.fromObject(new int[] { 1, 2 }, factory).toObject(null));
		assertEquals(Arrays.asList("x", "y"),
			Arrays.asList((Object[]) Xdo.fromObject(new String[] { "x", "y" }, factory).toObject(null)));
		Date date = new Date(42L);
		assertEquals(date, Xdo.fromObject(date, factory).toObject(null));
		// Money with a null currency round-trips too.
		Money money = new Money(new BigDecimal("1.50"), null);
		assertEquals(money, Xdo.fromObject(money, factory).toObject(null));
		assertEquals(new Code("c"), Xdo.fromObject(new Code("c"), factory).toObject(null));
	}
}
