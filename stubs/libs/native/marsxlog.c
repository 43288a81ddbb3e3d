/*
 * Stand-in for the native libraries of Tencent Mars xlog (libmarsxlog and the C++ runtime
 * libc++_shared it needs), which the app loads before it uses xlog. The xlog replacement in
 * stubs/libs/com/tencent/mars/xlog is plain Java, so these libraries only have to load: the
 * build makes both from this empty source.
 */
void marsxlog_stand_in(void) {
}
