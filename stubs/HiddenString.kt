// Stand-in for outside code that can't be had: the function that LogoView and QRCodeView import as
// decodeString. It decodes nothing. It returns the system property named by value when one is set,
// a setting that points a value (such as a URL) at this machine, else value unchanged.
package u2bdu2d1u1d35u2ceufe76u2cf.u1427u2c6u2beuff9eu2c8u2bd.u2071u1d54u2bbu2bcu2cbu2be.u2cfu2bdu2cau2ceu640u1d54.u2c9u2beu2c8u5d9u2cfu2bc.u2d1u1d62u1427u2c6u2cfufe73.u2c9u2beu2cauff9eufe76u1d4e

@Suppress("UNUSED_PARAMETER")
fun ʼʻⁱﹶᐧʽᵢʿᐧﹶʽـיʽᵢˈˎⁱˊˈ(value: String, key: String): String = System.getProperty(value) ?: value
