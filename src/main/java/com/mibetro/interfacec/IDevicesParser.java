package com.mibetro.interfacec;

import com.mibetro.entities.Camera;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 通道信息解析接口
 *
 */
public interface IDevicesParser {

	/**
	 * 解析指定xml
	 * @param xml
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	void parseAll(String xml) throws XmlPullParserException, IOException;
	
	/**
	 * 
	 * @throws IOException 
	 * @throws XmlPullParserException 
	 */
	String serialize(List<Camera> cameras)  throws XmlPullParserException, IOException ;

}
