{"result_data":[
{"app_name":"Battery Saver","package_name":"com.example.batterysaver","app_description":"Longer battery life with smart profiles.","offer":"1","discount":"50","image":"placeholder","new_offer":"1","message":""},
{"app_name":"RAM Booster","package_name":"com.example.rambooster","app_description":"Frees memory in one tap.","offer":"2","discount":"0","image":"placeholder","new_offer":"1","message":""},
{"app_name":"Root Explorer","package_name":"com.example.rootexplorer","app_description":"Browse every folder as root.","offer":"3","discount":"0","image":"placeholder","new_offer":"1","message":"Root Explorer has a new version with a dark theme."}
]}
