/*
 * Describes a camera as a Device subtype. It adds its type, owning office, channel, VAU and SIP
 * endpoints, stream settings and an RTSP address with PTZ and control-port parts. Every value is a
 * String and is stored as given. The two RTSP extras start as empty strings, and the other fields
 * start as null. toString lists every camera field, which is useful in logs.
 */
package com.mibetro.entities;

/**
 * @ClassName: Camera
 * @Description: 摄像头数据成员.
 */
public class Camera extends Device{
 /**
	 * 1、Camera 扩展类Device <br/>
	 * 成员变量：<br/>
	 * @param camera_type_id 摄像头类型ID
	 * @param camera_type_name 摄像头类型名称
	 * @param puid 自定义ID
	 * @param officeId 所属界面ID
	 * @param officeName 所属界面名称
	 * @param channelNo 通道号
	 * @param control 逻辑名称
	 * @param state 描述
	 * @param vauAddress VAU地址
	 * @param vauPort   VAU端口号
	 * @param sipPort   SIP端口号
	 * @param streamType 码流类型
	 * @param resolution 分辨率
	 * @param stream_name VAU流名
	 * @param serverType 服务器类型
	 * @param templet_id 参数模板ID
	 * @param rtsp rtsp 地址
	 * @param rtspControlPort 云台端口号
	 * @param rtspPTZ PTZ值
	 * @param locationType 位置类型
	 */
	private static final long serialVersionUID = -6914813230839470004L;
	/**
	 * The explicit null initialisers match Java's default for fields, so these three fields start
	 * the same way as the fields below them.
	 */
	private String camera_type_id = null;
	private String camera_type_name = null;
	private String puid = null;
	private String officeId;
	private String officeName;
	private String channelNo;
	private String control;
	private String state;
	private String vauAddress;
	private String vauPort;
	private String sipPort;
	private String streamType;
	private String resolution;
	private String stream_name;
	private String serverType;
	private String templet_id;
	private String rtsp;
	/**
	 * The empty-string default matters to RTSPManager.createRTSPManager. Its pad() turns "" or
	 * null into nothing and anything else into "&" plus the value, so an unset port adds no
	 * separator.
	 */
	private String rtspControlPort = "";
	private String rtspPTZ = "";
	private String locationType;

	@Override
	public String toString() {
		StringBuffer ret=new StringBuffer();
		// The output has no labels, so the position in the list is the only way to tell which
		// value is which. The inherited name is not printed.
		ret.append("[").append(this.camera_type_id).append(",").append(this.camera_type_name).append(",").append(this.puid).append(",");
		ret.append(this.officeId).append(",").append(this.officeName).append(",");
		ret.append(this.channelNo).append(",").append(this.control).append(",").append(this.state).append(",");
		ret.append(this.vauAddress).append(",").append(this.vauPort).append(",").append(this.sipPort).append(",");
		ret.append(this.streamType).append(",").append(this.resolution).append(",").append(this.stream_name).append(",");
		ret.append(this.serverType).append(",").append(this.templet_id).append(",");
		ret.append(this.locationType).append(",");
		ret.append(this.rtsp).append(",").append(this.rtspControlPort).append(",").append(this.rtspPTZ);
		ret.append("]");
		return ret.toString();
	}
	public String getCamera_type_id() {
		return camera_type_id;
	}
	public void setCamera_type_id(String cameraTypeId) {
		camera_type_id = cameraTypeId;
	}
	public String getCamera_type_name() {
		return camera_type_name;
	}
	public void setCamera_type_name(String cameraTypeName) {
		camera_type_name = cameraTypeName;
	}
	public String getPuid() {
		return puid;
	}
	public void setPuid(String puid) {
		this.puid = puid;
	}
	public String getOfficeId() {
		return officeId;
	}
	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}
	public String getChannelNo() {
		return channelNo;
	}
	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}
	public String getControl() {
		return control;
	}
	public void setControl(String control) {
		this.control = control;
	}
	/**
	 * This override and setName below read and write the name field inherited from Device
	 * directly, with no checks or extra logic.
	 */
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getVauAddress() {
		return vauAddress;
	}
	public void setVauAddress(String vauAddress) {
		this.vauAddress = vauAddress;
	}
	public String getVauPort() {
		return vauPort;
	}
	public void setVauPort(String vauPort) {
		this.vauPort = vauPort;
	}
	public String getSipPort() {
		return sipPort;
	}
	public void setSipPort(String sipPort) {
		this.sipPort = sipPort;
	}
	public String getStreamType() {
		return streamType;
	}
	public void setStreamType(String streamType) {
		this.streamType = streamType;
	}
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	public String getStream_name() {
		return stream_name;
	}
	public void setStream_name(String streamName) {
		stream_name = streamName;
	}
	public String getServerType() {
		return serverType;
	}
	public void setServerType(String serverType) {
		this.serverType = serverType;
	}
	public String getTemplet_id() {
		return templet_id;
	}
	public void setTemplet_id(String templetId) {
		templet_id = templetId;
	}
	/**
	 * The base address for playback. When RTSPManager builds its list, it appends the PTZ value
	 * and then the control port, each prefixed with "&" when present. For example, rtsp "R", PTZ
	 * "P" and an empty port give "R&P".
	 */
	public String getRtsp() {
		return rtsp;
	}
	public void setRtsp(String rtsp) {
		this.rtsp = rtsp;
	}
	public String getRtspControlPort() {
		return rtspControlPort;
	}
	public void setRtspControlPort(String rtspControlPort) {
		this.rtspControlPort = rtspControlPort;
	}
	public String getRtspPTZ() {
		return rtspPTZ;
	}
	public void setRtspPTZ(String rtspPTZ) {
		this.rtspPTZ = rtspPTZ;
	}
	public String getOfficeName() {
		return officeName;
	}
	public void setOfficeName(String officeName) {
		this.officeName = officeName;
	}
	
	public String getLocationType() {
		return locationType;
	}
	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}
}
