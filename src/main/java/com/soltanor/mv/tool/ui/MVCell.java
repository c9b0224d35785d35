/*
 * Holds one string value with three integer positions, amc, vmc and svmc, which are fixed at
 * construction; only the value can change.
 */
package com.soltanor.mv.tool.ui;

public class MVCell {
	
	private String v;
	private int amc;
	private int vmc;
	private int svmc;
	public MVCell(int amc, int vmc, int svmc, String data)
	{
		this.amc = amc;
		this.vmc = vmc;
		this.svmc = svmc;
		this.v = data;
	}
	public int getAMC()
	{
		return this.amc;
	}
	public int getVMC()
	{
		return this.vmc;
	}
	public int getSVMC()
	{
		return this.svmc;
	}
	public String getData()
	{
		return this.v;
	}
	public void setData(String data)
	{
		this.v = data;
	}
}
