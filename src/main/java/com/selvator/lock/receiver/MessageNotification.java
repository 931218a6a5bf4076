/*
 * Holds a pushed bill's number, type and sequence number, and turns the number and type into
 * request parameters.
 */
package com.selvator.lock.receiver;

import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

/**
 * <p><b>MessageNotification</b>是一个工作类型实体类</p>
 * <p>用于解析推送消息</p>
 */
public class MessageNotification
{
	private String billno;
	private String billtype;
	private String seqno;


	public String getSeqno()
	{
		return seqno;
	}

	public void setSeqno(String seqno)
	{
		this.seqno = seqno;
	}

	public String getBillNo()
	{
		return billno;
	}

	public void setBillNo(String billno)
	{
		this.billno = billno;
	}

	/**
	 * The work type is stored in billtype, so these accessors and the billtype parameter share one
	 * value.
	 */
	public String getWorkType()
	{
		return billtype;
	}

	public void setWorkType(String type)
	{
		this.billtype = type;
	}
	
	/**
	 * Builds a fresh collection on each call with the keys billno and billtype; seqno is not
	 * included.
	 */
	public DataCollection getParams()
	{
		DataCollection params = new DataCollection();
		params.add(new Data("billno", billno));
		params.add(new Data("billtype", billtype));
		
		return params;
	}
}
